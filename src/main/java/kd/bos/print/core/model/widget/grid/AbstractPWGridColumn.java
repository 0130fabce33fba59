/*
 * Keeps a grid column's width and carries it into each copy made through the parent widget's copy.
 */
package kd.bos.print.core.model.widget.grid;

import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;

/**
 * A column of a grid; only its width matters for layout.
 */
public abstract class AbstractPWGridColumn extends AbstractPrintWidget {

    private static final long serialVersionUID = 1L;

    private int width;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public IPrintWidget copy() {
        // The cast assumes super.copy() returns an object of this column's own class; the width is
        // then set on it here.
        AbstractPWGridColumn output = (AbstractPWGridColumn) super.copy();
        output.setWidth(width);
        return output;
    }
}
