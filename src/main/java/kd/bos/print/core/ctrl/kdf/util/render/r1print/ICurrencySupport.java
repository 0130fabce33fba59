package kd.bos.print.core.ctrl.kdf.util.render.r1print;

/**
 * A cell that can be shown as a currency column (one digit per divided cell).
 */
public interface ICurrencySupport {

    /**
     * When true, the decimal point is dropped from digit-ending text, and the left ellipsis
     * appears only when cut-off characters include a digit.
     */
    boolean isCurrencyColumnSupport();
}
