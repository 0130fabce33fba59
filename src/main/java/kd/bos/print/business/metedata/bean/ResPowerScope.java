/*
 * Scopes for print resources, each with a one-character string code returned by getCode.
 */
package kd.bos.print.business.metedata.bean;

/**
 * 打印资源的权限范围：公共（模板库）、模板内部、租户（字体）。
 */
public enum ResPowerScope {

    POWER_PUBLIC("0"),

    POWER_INNER("1"),

    POWER_TENANT("2");

    private final String code;

    ResPowerScope(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
