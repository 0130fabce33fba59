package kd.bos.print.core.model.widget.grid.datagrid.cellvalue;

import java.io.Serializable;

/**
 * What a grid cell prints: 1 fixed text, 2 a field, 3 a statistic of a field, 4 a computation.
 */
public abstract class ACellValue implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Returns one of the kind codes 1 to 4 listed above.
     */
    public abstract int getCellType();
}
