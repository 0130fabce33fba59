package kd.bos.print.service.provider;

import kd.bos.print.core.service.ICacheService;

/**
 * The cache service registered with every print; one instance is shared.
 */
public class CacheServiceProvider implements ICacheService {

    /**
     * The class has no fields, so sharing one instance keeps no state between prints.
     */
    private static final CacheServiceProvider PROVIDER = new CacheServiceProvider();

    public static CacheServiceProvider getProvider() {
        return PROVIDER;
    }
}
