package kd.bos.print.core.ctrl.reportone.r1.print.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWText;

/**
 * Variables known only after layout, such as the page total of a record. Widgets print a sign
 * ({@link #makeVarSign(String)}) in their place; once the value is known, {@link #fillValue}
 * writes it into the texts of the widgets recorded with {@link #addWidget}.
 */
public class DelayVarProvider {

    private static final String SYSTEM_DS = "$DsKey=[System]";

    private static final Pattern VAR_SIGN = Pattern.compile("\\$\\{\\w+\\}");

    private final List<PWText> widgets = new ArrayList<>();

    /**
     * Sign printed in place of a variable, e.g. "${pageTotal}".
     */
    public static String makeVarSign(String varName) {
        return "${" + varName + "}";
    }

    /**
     * Whether the text holds a variable sign.
     */
    public static boolean isVar(String text) {
        return text != null && VAR_SIGN.matcher(text).find();
    }

    /**
     * Whether the widget is bound to the system formula that uses the page total.
     */
    public static boolean isBindDelayVar(PWText widget) {
        String bindField = widget.getBindField();
        return SYSTEM_DS.equals(widget.getDatasource()) && bindField != null
            && bindField.contains("getPageTotal()");
    }

    /**
     * Records a text widget whose output holds a variable sign; other widgets are ignored.
     */
    public void addWidget(IPrintWidget widget) {
        if (widget instanceof PWText && isBindDelayVar((PWText) widget)) {
            widgets.add((PWText) widget);
        }
    }

    /**
     * Replaces the sign of the variable by the value's text in every recorded widget, then
     * forgets the widgets.
     */
    public void fillValue(String varName, Field value) {
        String sign = makeVarSign(varName);
        String text = String.valueOf(value.getValue());
        for (PWText widget : widgets) {
            String output = widget.getOutputText();
            if (output != null) {
                widget.setOutputText(output.replace(sign, text));
            }
        }
        widgets.clear();
    }
}
