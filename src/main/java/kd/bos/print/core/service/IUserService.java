package kd.bos.print.core.service;

/**
 * The user a print runs for.
 */
public interface IUserService {

    /**
     * User, organization and tenant all refer to the same printing user.
     */
    long getUserId();

    long getOrgId();

    String getTenantId();
}
