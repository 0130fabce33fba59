package kd.bos.print.core.model.designer.grid.datagrid;

import kd.bos.print.core.model.designer.grid.AbstractColumn;

/**
 * Column of a data grid.
 */
public class DataGridColumn extends AbstractColumn {
}
