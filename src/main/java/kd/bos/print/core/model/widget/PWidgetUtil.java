package kd.bos.print.core.model.widget;

import java.util.List;

import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.AbstractPWDataGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.headfooter.PWHeadFooter;
import kd.bos.print.core.utils.PTuple;

/**
 * Questions about pages, grids and rows asked during layout.
 */
public final class PWidgetUtil {

    private PWidgetUtil() {
    }

    /**
     * Heights of the page's header (item1) and footer (item2), 0 where the page has none. The
     * header is the band of type "Header".
     */
    public static PTuple<Integer, Integer> getHeaderFooterHeight(PWPage page) {
        int header = 0;
        int footer = 0;
        List<AbstractPrintWidget> children = page.getChildren();
        if (children != null) {
            for (AbstractPrintWidget widget : children) {
                // Both kinds of band are PWFooter. If there are several bands of one kind, the
                // last one in the child list sets the height.
                if (widget instanceof PWFooter) {
                    if ("Header".equals(widget.getType())) {
                        // Every band needs a rectangle; a band without one throws
                        // NullPointerException.
                        header = widget.getRectangle().height;
                    } else {
                        footer = widget.getRectangle().height;
                    }
                }
            }
        }
        return new PTuple<>(header, footer);
    }

    public static boolean isEmptyPage(PWPage page) {
        return !page.hasChildren();
    }

    /**
     * True when the page holds widgets and all of them are header or footer bands.
     */
    public static boolean isOnlyHeadFooterPage(PWPage page) {
        if (!page.hasChildren()) {
            return false;
        }
        // This test accepts any PWHeadFooter, a wider class than the PWFooter counted in
        // getHeaderFooterHeight.
        for (Object child : page.getChildren()) {
            if (!(child instanceof PWHeadFooter)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the grid has a statistics row (type 3) printed on every page.
     */
    public static boolean hasStatRowEveryPage(PWDataGrid grid) {
        int rowCount = grid.getRowsCount();
        for (int i = 0; i < rowCount; i++) {
            AbstractPWDataGridRow row = grid.getRow(i);
            // Rows of other types are skipped, whatever their every-page setting.
            if (row.getRowType() == 3 && row.isDisplayEveryPage()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the grid prints its title rows and a statistics row on every page.
     */
    public static boolean hasTitleRowStatRowEveryPage(PWDataGrid grid) {
        // isTitleRowEveryPage is checked first, so the row scan runs only when title rows repeat.
        return grid.isTitleRowEveryPage() && hasStatRowEveryPage(grid);
    }

    /**
     * Whether a row that does not fit is moved whole to the next page. Rows of a sub grid are
     * moved with the row of the parent grid they belong to, never on their own.
     */
    public static boolean isWholePagination(AbstractPWGridRow row) {
        return !row.isSubRow();
    }

    /**
     * A copy of the widget that prints the same value (and text) as the widget.
     */
    public static AbstractPrintWidget widgetCopyWithOutputValue(AbstractPrintWidget widget) {
        // copy() leaves out the output value and text of text widgets and the value of bound
        // pictures, so they are set again here. Both objects are shared with the widget, not
        // duplicated.
        AbstractPrintWidget copy = (AbstractPrintWidget) widget.copy();
        copy.setOutputValue(widget.getOutputValue());
        // Only text widgets carry output text.
        if (widget instanceof AbstractPrintWidgetText) {
            ((AbstractPrintWidgetText) copy).setOutputText(((AbstractPrintWidgetText) widget).getOutputText());
        }
        return copy;
    }
}
