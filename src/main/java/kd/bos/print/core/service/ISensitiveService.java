package kd.bos.print.core.service;

/**
 * Masking of sensitive field values in print output.
 */
public interface ISensitiveService {

    /**
     * Whether masking of sensitive values is switched on.
     */
    boolean isEnablePrivacy();
}
