package kd.bos.print.core.data.datasource;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/**
 * Data source read from a form's entity: its entries (and sub-entries) hang below it as child
 * data sources named "formId.entryKey".
 */
public class FormDataSource extends PrtDataSource {

    private String formId;

    private List<PrtDataSource> childrenDs = new ArrayList<>();

    /**
     * Set by RefDataVisitor from the value in the main row.
     */
    private QFilter qFilter;

    public FormDataSource(String dsName, DsType dsType, String formId) {
        super(dsName, dsType);
        this.formId = formId;
    }

    public String getFormId() {
        return formId;
    }

    public MainEntityType getMainEntityType() {
        // Throws ClassCastException if the entity type of formId is not a MainEntityType.
        return (MainEntityType) EntityMetadataCache.getDataEntityType(formId);
    }

    /**
     * Entity of a child data source: the part after the last '.', e.g. "bill.entry" gives the
     * entity "entry".
     */
    public EntityType getEntityType(String dsName) {
        // A name without a dot is used whole, since lastIndexOf returns -1.
        String key = dsName.substring(dsName.lastIndexOf('.') + 1);
        return getMainEntityType().getAllEntities().get(key);
    }

    /**
     * A child with a name already present is not added again.
     */
    public void addChildDs(PrtDataSource child) {
        // Checked by name only, so a second source with the same name is dropped even if its type
        // differs.
        for (PrtDataSource ds : childrenDs) {
            if (ds.getDsName().equals(child.getDsName())) {
                return;
            }
        }
        childrenDs.add(child);
    }

    public List<PrtDataSource> getChildrenDs() {
        // The live list; changes made through it bypass the duplicate check.
        return childrenDs;
    }

    public QFilter getQFilter() {
        return qFilter;
    }

    public void setQFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }
}
