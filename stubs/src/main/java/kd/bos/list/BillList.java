/* Stand-in for the platform's kd.bos.list.BillList: the grid of a list page, with the rows the user selected. */
package kd.bos.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;

public class BillList extends Control {
    private String entityId;
    private String billFormId;
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private Object focusRowPkId;
    /** How many times the grid was asked to reload. */
    public int refreshCount;

    public BillList(String key, String billFormId, String entityId) {
        super(key);
        this.billFormId = billFormId;
        this.entityId = entityId;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** The user selects these rows; the last one gets the focus. */
    public void setSelectedRows(ListSelectedRowCollection selectedRows) {
        this.selectedRows = selectedRows;
        this.focusRowPkId = selectedRows.isEmpty() ? null : selectedRows.get(selectedRows.size() - 1).getPrimaryKeyValue();
    }

    public Object getFocusRowPkId() {
        return focusRowPkId;
    }

    /** The grid's client state: "selDatas" holds one list per selected row, the primary key first. */
    public Map<String, Object> getEntryState() {
        List<Object> selDatas = new ArrayList<>();
        for (ListSelectedRow row : selectedRows) {
            selDatas.add(new ArrayList<>(Collections.singletonList(row.getPrimaryKeyValue())));
        }
        Map<String, Object> state = new HashMap<>();
        state.put("selDatas", selDatas);
        return state;
    }

    /**
     * Only counts the call in this stub, unlike the platform's BillList, which reloads the grid's
     * rows.
     */
    public void refresh() {
        refreshCount++;
    }
}
