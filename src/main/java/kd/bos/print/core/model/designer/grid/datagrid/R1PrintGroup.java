package kd.bos.print.core.model.designer.grid.datagrid;

import java.io.Serializable;

/**
 * Grouping of a data grid: the field the rows are grouped by, and whether each group starts a
 * new page.
 */
public class R1PrintGroup implements Serializable {

    /**
     * Field whose value change starts a new group.
     */
    private String according;

    /**
     * When true, each new group begins on a new page.
     */
    private boolean dividePageWhenDifferGroup;

    public String getAccording() {
        return according;
    }

    public void setAccording(String according) {
        this.according = according;
    }

    public boolean isDividePageWhenDifferGroup() {
        return dividePageWhenDifferGroup;
    }

    public void setDividePageWhenDifferGroup(boolean dividePageWhenDifferGroup) {
        this.dividePageWhenDifferGroup = dividePageWhenDifferGroup;
    }
}
