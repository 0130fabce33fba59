/*
 * Holds one function category for the formula editor: a key, a display name and its functions. All
 * fields are final, and the list is kept as passed in.
 */
package kd.bos.print.business.designer.function;

import java.util.List;

/**
 * 一类函数（字符串、日期、统计……）：分类标识、名称及其函数。
 */
public class FunctionBuilder {

    private final String key;

    private final String name;

    private final List<FunctionItem> items;

    public FunctionBuilder(String key, String name, List<FunctionItem> items) {
        this.key = key;
        this.name = name;
        this.items = items;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public List<FunctionItem> getItems() {
        return items;
    }
}
