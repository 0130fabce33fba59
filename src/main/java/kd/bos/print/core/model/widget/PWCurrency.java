package kd.bos.print.core.model.widget;

import kd.bos.print.core.ctrl.reportone.r1.print.common.currency.CurrencyFormatManager;
import kd.bos.print.core.model.CurrencyFormat;

/**
 * An amount printed with its currency, as symbol or in capital words.
 */
public class PWCurrency extends PWText {

    private static final long serialVersionUID = 1L;

    private CurrencyFormat formatDescription;

    public static CurrencyFormatManager getFormater() {
        return CurrencyFormatManager.shareInstance();
    }

    /**
     * Never null: a widget without a format gets an empty one.
     */
    public CurrencyFormat getFormatDescription() {
        // Unlike getStyle, the empty format is stored here, so changes to it stay with the widget.
        if (formatDescription == null) {
            formatDescription = new CurrencyFormat();
        }
        return formatDescription;
    }

    public void setFormatDescription(CurrencyFormat formatDescription) {
        this.formatDescription = formatDescription;
    }

    @Override
    public IPrintWidget copy() {
        PWCurrency output = (PWCurrency) super.copy();
        // This reads the field, not the getter. A source with no format gives a copy with none,
        // and each later builds its own; otherwise both share one format object.
        output.setFormatDescription(formatDescription);
        return output;
    }
}
