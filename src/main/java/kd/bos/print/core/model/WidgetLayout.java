/*
 * Where a widget is placed: first, last, every page, or none.
 */
package kd.bos.print.core.model;

public enum WidgetLayout {
    FirstPage("first"),
    LastPage("last"),
    EveryPage("every"),
    None("");

    private String code;

    WidgetLayout(String code) {
        this.code = code;
    }
}
