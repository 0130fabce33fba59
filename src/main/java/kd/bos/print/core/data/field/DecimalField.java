package kd.bos.print.core.data.field;

import java.math.BigDecimal;

/**
 * Field holding a decimal amount with its scale and, for money, the currency code and symbol.
 */
public class DecimalField extends NumberField<BigDecimal> {

    /**
     * -1 marks an unknown scale and is the value before setScale is called.
     */
    private int scale = -1;

    /**
     * The currency code and symbol stay null until set, as for amounts that are not money.
     */
    private String code;

    private String symbol;

    public DecimalField() {
    }

    public DecimalField(BigDecimal value) {
        super(value);
    }

    @Override
    public Class<?> getFieldType() {
        return BigDecimal.class;
    }

    @Override
    protected BigDecimal fromDecimal(BigDecimal decimal) {
        // The sum is kept as is, so an add keeps every decimal of both sides.
        return decimal;
    }

    /**
     * Number of decimals the value is shown with; -1 when unknown.
     */
    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public Field<BigDecimal> copy() {
        // The base copy is cast back to DecimalField, so it must be an instance of the runtime
        // class. Scale, code and symbol are then copied here.
        DecimalField copy = (DecimalField) super.copy();
        copy.setScale(scale);
        copy.setCode(code);
        copy.setSymbol(symbol);
        return copy;
    }
}
