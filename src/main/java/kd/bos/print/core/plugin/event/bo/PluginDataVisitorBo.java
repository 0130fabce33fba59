/*
 * Lets plugins read print data through the wrapped data visitor: single fields by key, collection
 * fields by data source alias, and the row set of business data. Each method forwards to the
 * visitor, and the one-argument getCollectionField fills in a default for sorting.
 */
package kd.bos.print.core.plugin.event.bo;

import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.MainDataVisitor;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.Field;
import kd.sdk.annotation.SdkInternal;

public class PluginDataVisitorBo {
    private R1PDataVisitor dataVisitor;

    @SdkInternal
    public PluginDataVisitorBo(R1PDataVisitor dataVisitor) {
        this.dataVisitor = dataVisitor;
    }

    /**
     * 返回字段Field对象
     *
     * @param fieldKey
     * @return
     */
    public Field getField(String fieldKey) {
        return dataVisitor.getField(fieldKey);
    }

    /**
     * 返回列表集合对象
     *
     * @param ds
     *            数据源别名
     * @return
     */
    public CollectionField getCollectionField(String ds) {
        // Same as the two-argument form with sortAble false.
        return dataVisitor.getCollectionField(ds, false);
    }

    /**
     * 返回列表集合对象
     *
     * @param ds
     *            数据源别名
     * @param sortAble
     *            是否可排序
     * @return
     */
    public CollectionField getCollectionField(String ds, boolean sortAble) {
        return dataVisitor.getCollectionField(ds, sortAble);
    }

    /**
     * 返回列表集合对象
     *
     * @param ds
     *            数据源别名
     * @param sortAble
     *            是否可排序
     * @param controlKey
     * @return
     */
    public CollectionField getCollectionField(String ds, boolean sortAble, String controlKey) {
        return dataVisitor.getCollectionField(ds, sortAble, controlKey);
    }

    /**
     * 返回业务数据
     *
     * @return
     */
    public DataRowSet getDataRowSet() {
        return dataVisitor.getDataRowSet();
    }

    public boolean isMainVisitor() {
        // True only for a MainDataVisitor; any other visitor, or a null one, gives false, since
        // instanceof is false for null.
        if (this.dataVisitor instanceof MainDataVisitor) {
            return true;
        }
        return false;
    }
}
