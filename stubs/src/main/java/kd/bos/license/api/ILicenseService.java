/* Stand-in for the platform's kd.bos.license.api.ILicenseService: the licence service. */
package kd.bos.license.api;

public interface ILicenseService {

    String getLicenseType();
}
