/*
 * Answers user, organisation and tenant ids by asking RequestContext.get() on every call, so the
 * values always follow the request context current at that moment.
 */
package kd.bos.print.service.provider;

import kd.bos.context.RequestContext;
import kd.bos.print.core.service.IUserService;

/**
 * The user, organisation and tenant of the current request.
 */
public class UserServiceProvider implements IUserService {

    /**
     * One shared instance; it keeps no state of its own, so every getProvider caller gets the same
     * object.
     */
    private static final UserServiceProvider PROVIDER = new UserServiceProvider();

    public static UserServiceProvider getProvider() {
        return PROVIDER;
    }

    @Override
    public long getUserId() {
        return RequestContext.get().getCurrUserId();
    }

    @Override
    public long getOrgId() {
        return RequestContext.get().getOrgId();
    }

    @Override
    public String getTenantId() {
        return RequestContext.get().getTenantId();
    }
}
