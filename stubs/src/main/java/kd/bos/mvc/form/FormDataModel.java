/* Stand-in for the platform's form data model: one data entity of the form's entity type, held in memory. */
package kd.bos.mvc.form;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.PKFieldProp;

public class FormDataModel implements IDataModel {
    private final MainEntityType type;
    private DynamicObject dataEntity;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private boolean dataChanged;

    public FormDataModel(MainEntityType type) {
        this.type = type;
        this.dataEntity = (DynamicObject) type.createInstance();
        // A new page's long primary-key field starts at 0, as the platform's new data does.
        ISimpleProperty pk = type.getPrimaryKey();
        if (pk instanceof PKFieldProp && pk.getDbType() == Types.BIGINT) {
            pk.setValue(dataEntity, 0L);
        }
    }

    /** Puts a loaded bill into the page, as opening a bill does. */
    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
        this.dataChanged = false;
    }

    public boolean getDataChanged() {
        return dataChanged;
    }

    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    @Override
    public Object getValue(String key, int row) {
        return entryOf(key).get(row).get(key);
    }

    /**
     * Unlike the platform's model, setting a value here tells no plug-in of the change;
     * FormView.updateValue is what sends propertyChanged.
     */
    @Override
    public void setValue(String key, Object value) {
        // A picture field keeps its value as text (the picture's path or resource id), as the platform's model does.
        boolean picture = dataEntity.getDataEntityType().getProperties().get(key) instanceof kd.bos.entity.property.PictureProp;
        dataEntity.set(key, picture && value != null ? value.toString() : value);
        dataChanged = true;
    }

    @Override
    public void setValue(String key, Object value, int row) {
        entryOf(key).get(row).set(key, value);
        dataChanged = true;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        Integer row = currentRows.get(entryKey);
        if (row != null) {
            return row;
        }
        return getEntryRowCount(entryKey) > 0 ? 0 : -1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        // New rows get no default values and no plug-in hears of them here, unlike the platform's
        // model, which fires its row-added events.
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            rows.addNew();
            indexes[i] = rows.size() - 1;
        }
        dataChanged = true;
        return indexes;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.remove(entryKey);
        dataChanged = true;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.dataChanged = changed;
    }

    /** The rows of the entry whose row type has the field. */
    private DynamicObjectCollection entryOf(String fieldKey) {
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof ICollectionProperty
                    && ((ICollectionProperty) p).getComplexType().getProperties().containsKey(fieldKey)) {
                return getEntryEntity(p.getName());
            }
        }
        throw new IllegalArgumentException("entity " + type.getName() + " has no entry field " + fieldKey);
    }
}
