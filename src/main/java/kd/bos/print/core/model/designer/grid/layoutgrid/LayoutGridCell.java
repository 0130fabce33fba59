package kd.bos.print.core.model.designer.grid.layoutgrid;

import kd.bos.print.core.model.designer.grid.AbstractCell;

/**
 * Cell of a layout grid.
 */
public class LayoutGridCell extends AbstractCell {
}
