package kd.bos.print.core.model.widget.grid.datagrid;

import java.io.Serializable;

/**
 * How a group row groups the data: the field it groups by, and whether a new group starts a new
 * page.
 */
public class GroupDesc implements Serializable {

    private static final long serialVersionUID = 1L;

    private String groupField;

    /**
     * False by default.
     */
    private boolean dividePageWhenDifferent;

    public String getGroupField() {
        return groupField;
    }

    public void setGroupField(String groupField) {
        this.groupField = groupField;
    }

    public boolean isDividePageWhenDifferent() {
        return dividePageWhenDifferent;
    }

    public void setDividePageWhenDifferent(boolean dividePageWhenDifferent) {
        this.dividePageWhenDifferent = dividePageWhenDifferent;
    }
}
