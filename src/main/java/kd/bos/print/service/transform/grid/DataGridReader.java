/*
 * Adds data grid settings to the layout grid reading. The superclass builds columns, rows, cells
 * and merge blocks, and calls getRowType, parseRow and parseCell for each row and cell. This class
 * then copies the data source and paging flags and reads the sub grids.
 */
package kd.bos.print.service.transform.grid;

import kd.bos.print.api.metedata.control.grid.datagrid.DataGridRow;
import kd.bos.print.api.metedata.control.grid.datagrid.SubDataGrid;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridRow;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.grid.AbstractCell;
import kd.bos.print.core.model.designer.grid.AbstractRow;
import kd.bos.print.core.model.designer.grid.datagrid.DataGrid;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridCell;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridDetailRow;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridGroupRow;
import kd.bos.print.core.model.designer.grid.datagrid.R1PrintGroup;
import kd.bos.print.service.transform.ControlDto;

/**
 * Reads a DataGrid control into a designer data grid. Rows: "Detail" is the detail row (once per
 * data row), "Group" a group row (grouped by its bound field), other rows above the detail row are
 * title rows and those below it stat rows. Sub grids placed on the grid become its sub data grids.
 */
public class DataGridReader extends LayoutGridReader {

    @Override
    public IReportObject createObject() {
        return new DataGrid();
    }

    @Override
    public IReportObject parseObject(ControlDto dto) {
        DataGrid grid = (DataGrid) super.parseObject(dto);
        kd.bos.print.api.metedata.control.grid.datagrid.DataGrid control =
                (kd.bos.print.api.metedata.control.grid.datagrid.DataGrid) dto.getControl();
        grid.setDatasource(control.getDataSource());
        grid.setAutoAdjustHeight(control.isAutoAdjustHeight());
        grid.setFixedRowAtPage(control.isFixedRowAtPage());
        grid.setFixedRowCount(control.getFixedRowCount());
        grid.setNormalRowEveryPage(control.isNormalRowEveryPage());
        grid.setNotBlankRow(control.isNotBlankRow());
        // Columns and rows among the children were already read by the superclass; only
        // SubDataGrid children are taken here.
        if (dto.getChildren() != null) {
            for (ControlDto child : dto.getChildren()) {
                if (child.getControl() instanceof SubDataGrid) {
                    // Read by the reader looked up for the type name SubDataGrid; its result is
                    // added as a DataGrid.
                    grid.addSubDataGrid((DataGrid) getReader("SubDataGrid").parseObject(child));
                }
            }
        }
        return grid;
    }

    @Override
    protected int getRowType(LayoutGridRow rowControl, boolean afterDetail) {
        // Row codes are 2 for detail, 3 for group, 1 for title and 6 for stat. Example: rows
        // Title, Detail, Total in index order give 1, 2, 6, because afterDetail turns true only
        // after the Detail row's own type has been chosen.
        if ("Detail".equals(rowControl.getRowType())) {
            return 2;
        }
        if ("Group".equals(rowControl.getRowType())) {
            return 3;
        }
        return afterDetail ? 6 : 1;
    }

    @Override
    protected void parseRow(AbstractRow row, LayoutGridRow rowControl) {
        // Only a detail row built from a DataGridRow control carries the merge-by settings; a
        // detail row from a plain row control keeps its defaults.
        if (row instanceof DataGridDetailRow && rowControl instanceof DataGridRow) {
            DataGridRow detail = (DataGridRow) rowControl;
            ((DataGridDetailRow) row).setMergeByField(detail.getMergeByField());
            ((DataGridDetailRow) row).setMergeSummaryField(detail.getMergeSummaryField());
        } else if (row instanceof DataGridGroupRow) {
            // A group row groups by the row's own bound field; the page break per group can only
            // be true when the control is a DataGridRow, otherwise it is false.
            R1PrintGroup group = new R1PrintGroup();
            group.setAccording(rowControl.getBindField());
            group.setDividePageWhenDifferGroup(rowControl instanceof DataGridRow && ((DataGridRow) rowControl).isPageByGroup());
            ((DataGridGroupRow) row).setGroup(group);
        }
    }

    @Override
    protected void parseCell(AbstractCell cell, ControlDto cellDto) {
        // The superclass first reads binding, text format and placed controls, then the stat type
        // and merge summary are added; other cell controls keep only those layout cell properties.
        super.parseCell(cell, cellDto);
        if (cellDto.getControl() instanceof kd.bos.print.api.metedata.control.grid.datagrid.DataGridCell) {
            kd.bos.print.api.metedata.control.grid.datagrid.DataGridCell control =
                    (kd.bos.print.api.metedata.control.grid.datagrid.DataGridCell) cellDto.getControl();
            ((DataGridCell) cell).setStatType(control.getStatType());
            ((DataGridCell) cell).setMergeSummary(control.isMergeSummary());
        }
    }
}
