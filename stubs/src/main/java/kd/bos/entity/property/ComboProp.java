/* Stand-in for the platform's kd.bos.entity.property.ComboProp: a drop-down field holding one value. */
package kd.bos.entity.property;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class ComboProp extends FieldProp {

    private final Map<String, LocaleString> items = new LinkedHashMap<>();

    public ComboProp(String name, String alias) {
        super(name, alias);
    }

    /** Items written "value=caption;value=caption", e.g. "A=暂存;B=已提交"; null gives none. */
    public ComboProp(String name, String alias, String items) {
        super(name, alias);
        if (items != null) {
            for (String item : items.split(";")) {
                int eq = item.indexOf('=');
                this.items.put(item.substring(0, eq).trim(), new LocaleString(item.substring(eq + 1).trim()));
            }
        }
    }

    /** The caption of the item stored as the value, in the current language; null when there is none. */
    public String getItemByName(Object value) {
        LocaleString caption = value == null ? null : items.get(value.toString());
        return caption == null ? null : caption.getLocaleValue();
    }
}
