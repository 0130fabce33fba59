/* Stand-in for the platform's kd.bos.service.ITimeService: the time service handed to filter builders. */
package kd.bos.service;

public interface ITimeService {
}
