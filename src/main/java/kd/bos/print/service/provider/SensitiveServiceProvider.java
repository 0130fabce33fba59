package kd.bos.print.service.provider;

import kd.bos.print.core.service.ISensitiveService;

/**
 * Whether private field values are masked in the print (the tenant's privacy setting).
 */
public class SensitiveServiceProvider implements ISensitiveService {

    private final boolean enablePrivacy;

    /**
     * The flag is fixed at construction, and isEnablePrivacy returns it unchanged for the life of
     * the instance.
     */
    public SensitiveServiceProvider(boolean enablePrivacy) {
        this.enablePrivacy = enablePrivacy;
    }

    @Override
    public boolean isEnablePrivacy() {
        return enablePrivacy;
    }
}
