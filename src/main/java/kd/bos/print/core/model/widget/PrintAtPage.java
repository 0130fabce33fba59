package kd.bos.print.core.model.widget;

/**
 * On which pages a widget prints: every page, the first, the last, where it naturally falls, or
 * inside its container.
 */
public enum PrintAtPage {
    All("all"),
    First("first"),
    Last("last"),
    Nature("nature"),
    InContainer("inContainer");

    /**
     * The code is the option name in lower camel case, e.g. InContainer gives "inContainer".
     */
    private final String code;

    PrintAtPage(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
