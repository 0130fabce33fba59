package kd.bos.print.core.model.widget;

import java.util.List;

/**
 * A widget that holds other widgets, such as a page, a header or footer, or a grid cell.
 */
public interface IPrintWidgetContainer extends IPrintWidget {

    void addChild(IPrintWidget child);

    /**
     * This is a raw List. PWidgetUtil reads a page's children as AbstractPrintWidget.
     */
    List getChildren();

    boolean hasChildren();
}
