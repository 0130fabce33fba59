/*
 * Layout grid model that carries an auto-adjust-height flag, reports its type as "LayoutGrid" and
 * supplies the base grid class with its factory through the getGridsFactory hook.
 */
package kd.bos.print.core.model.designer.grid.layoutgrid;

import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.IGridsFactory;
import kd.bos.print.core.model.designer.grid.AbstractGrid;

/**
 * Layout grid of the designer: a fixed table of cells (normal rows only).
 */
public class LayoutGrid extends AbstractGrid {

    private boolean autoAdjustHeight;

    public boolean isAutoAdjustHeight() {
        return autoAdjustHeight;
    }

    public void setAutoAdjustHeight(boolean autoAdjustHeight) {
        this.autoAdjustHeight = autoAdjustHeight;
    }

    public String getType() {
        return "LayoutGrid";
    }

    /**
     * Returns the factory from LayoutGridFactory's static accessor rather than building one here.
     */
    @Override
    protected IGridsFactory getGridsFactory() {
        return LayoutGridFactory.getLayoutGridFactory();
    }
}
