package kd.bos.print.core.data.datasource;

/**
 * Kind of a print data source, as named by the "dsType" of template controls.
 */
public enum DsType {
    MAIN("Main"),
    ENTRY("Entry"),
    SUBENTRY("Subentry"),
    REF("Ref"),
    CUSTOM("Custom"),
    SYS("Sys"),
    FORMULA("Formula"),
    MAIN_REPORT("MainReport"),
    APPROVELINE("Approveline"),
    APPROVEACTIVITY("Approveactivity");

    private final String code;

    DsType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Type of a code, ignoring case; null for a blank or unknown code.
     */
    public static DsType from(String code) {
        for (DsType type : values()) {
            // equalsIgnoreCase returns false for null, so a null code yields null instead of
            // throwing.
            if (type.code.equalsIgnoreCase(code)) {
                return type;
            }
        }
        return null;
    }
}
