/*
 * Immutable description of one formula-editor function, set once through the constructor: a key, a
 * display name, a format string that also shows the return value, and a description text.
 */
package kd.bos.print.business.designer.function;

/**
 * 设计器公式编辑器中的一个函数：标识、名称、格式（含返回值）、说明。
 */
public class FunctionItem {

    private final String key;

    private final String name;

    private final String format;

    private final String description;

    public FunctionItem(String key, String name, String format, String description) {
        this.key = key;
        this.name = name;
        this.format = format;
        this.description = description;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getFormat() {
        return format;
    }

    public String getDescription() {
        return description;
    }
}
