package kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid;

import kd.bos.print.core.model.designer.grid.AbstractCell;
import kd.bos.print.core.model.designer.grid.AbstractColumn;
import kd.bos.print.core.model.designer.grid.AbstractRow;

/**
 * Makes the cells, columns and rows of one kind of designer grid.
 */
public interface IGridsFactory {

    AbstractCell createCell();

    AbstractColumn createColumn();

    /**
     * @param type row type code of the grid kind
     * @param size number of cells of the row
     */
    AbstractRow createRow(int type, int size);
}
