package kd.bos.print.service.transform.grid;

import kd.bos.print.api.metedata.control.grid.datagrid.SubDataGrid;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.grid.datagrid.DataGrid;
import kd.bos.print.service.transform.ControlDto;

/**
 * Reads a SubDataGrid control: a data grid printed beside ("right") or below its parent grid.
 */
public class SubDataGridReader extends DataGridReader {

    @Override
    public IReportObject parseObject(ControlDto dto) {
        // The control is read as a full data grid, including any sub grids of its own, and is then
        // marked as a sub grid.
        DataGrid grid = (DataGrid) super.parseObject(dto);
        grid.setSubGrid(true);
        // The control must be a SubDataGrid, or this cast throws ClassCastException.
        grid.setSubGridDirection(((SubDataGrid) dto.getControl()).getSubGridDirection());
        return grid;
    }
}
