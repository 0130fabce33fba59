package kd.bos.print.core.model;

/** Upper-case amount kinds, by the codes a text widget stores ("2" Chinese, "3" English). */
public enum UppercaseType {
    /**
     * The value is the string code a text object keeps in its uppercaseType field.
     */
    ZH_UPPER("2"),
    EN_UPPER("3");

    private final String value;

    UppercaseType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
