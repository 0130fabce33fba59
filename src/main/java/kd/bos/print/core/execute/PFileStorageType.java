package kd.bos.print.core.execute;

/**
 * Where the result files of a print task are stored (code of the storage kind) and how long they
 * are kept.
 */
public class PFileStorageType {

    private final String code;

    private final long timeout;

    public PFileStorageType(String code, long timeout) {
        this.code = code;
        this.timeout = timeout;
    }

    public String getCode() {
        return code;
    }

    public long getTimeout() {
        return timeout;
    }
}
