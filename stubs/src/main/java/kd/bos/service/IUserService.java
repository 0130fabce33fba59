/* Stand-in for the platform's kd.bos.service.IUserService: the user service handed to filter builders. */
package kd.bos.service;

public interface IUserService {
}
