/*
 * Describes a QR code control: data binding from BaseDsControl plus an error-correction setting
 * stored as a string.
 */
package kd.bos.print.api.metedata.control;

/**
 * 二维码
 */
public class QRCode extends BaseDsControl{

    /**
     * 容错率
     */
    private String errorCollect;

    public String getErrorCollect() {
        return errorCollect;
    }

    public void setErrorCollect(String errorCollect) {
        this.errorCollect = errorCollect;
    }
}
