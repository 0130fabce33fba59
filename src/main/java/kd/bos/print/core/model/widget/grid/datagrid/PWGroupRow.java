package kd.bos.print.core.model.widget.grid.datagrid;

import kd.bos.print.core.model.widget.IPrintWidget;

/**
 * A group row of a data grid (type 4), printed when the value of its group field changes.
 */
public class PWGroupRow extends AbstractPWDataGridRow {

    private static final long serialVersionUID = 1L;

    private GroupDesc groupDesc;

    public PWGroupRow() {
        // Type 4 marks a group row.
        this.rowType = 4;
    }

    public GroupDesc getGroupDesc() {
        return groupDesc;
    }

    public void setGroupDesc(GroupDesc groupDesc) {
        this.groupDesc = groupDesc;
    }

    @Override
    public IPrintWidget copy() {
        PWGroupRow output = (PWGroupRow) super.copy();
        // The copy shares the same GroupDesc instance with this row.
        output.setGroupDesc(groupDesc);
        return output;
    }
}
