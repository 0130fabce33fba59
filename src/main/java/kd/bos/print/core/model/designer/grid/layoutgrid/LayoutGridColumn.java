package kd.bos.print.core.model.designer.grid.layoutgrid;

import kd.bos.print.core.model.designer.grid.AbstractColumn;

/**
 * Column of a layout grid.
 */
public class LayoutGridColumn extends AbstractColumn {
}
