package kd.bos.print.api;

/**
 * 打印结果文件的存储方式：附件服务（长期保存）或临时文件（到期删除）。
 * The code is the disk type recorded with the print result; the timeout is in seconds (0: kept).
 */
public enum FileStorageType {

    /**
     * A timeout of 0 means the file is kept, not that it expires at once.
     */
    ATTACHMENT_FILE("1", 0),

    /**
     * 7200 seconds, so a temporary print file lasts two hours.
     */
    TEMP_FILE("2", 7200);

    private final String code;

    private final int timeout;

    FileStorageType(String code, int timeout) {
        this.code = code;
        this.timeout = timeout;
    }

    public String getCode() {
        return code;
    }

    public int getTimeout() {
        return timeout;
    }
}
