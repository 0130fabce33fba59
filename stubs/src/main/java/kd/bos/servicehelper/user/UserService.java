/* Stand-in for the platform's kd.bos.servicehelper.user.UserService. */
package kd.bos.servicehelper.user;

import kd.bos.service.IUserService;

public class UserService implements IUserService {
}
