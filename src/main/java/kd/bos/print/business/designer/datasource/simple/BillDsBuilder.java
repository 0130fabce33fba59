/*
 * Builds the bill data-source tree from entity metadata. init() takes the root key and name from
 * the main entity, buildItems() adds the header's field nodes and then the entry nodes, and entry
 * nodes recurse for sub-entries. Complex properties expand into nested field nodes up to two
 * levels deep. Each optional IPrtDataSourceFacade can hide fields or entries and edit field nodes.
 * setEntityType must be called before build().
 */
package kd.bos.print.business.designer.datasource.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.print.api.facade.IPrtDataSourceFacade;
import kd.bos.print.business.designer.datasource.BaseDsBuilder;
import kd.bos.print.business.designer.datasource.DsType;
import kd.bos.print.business.designer.datasource.FieldType;

/**
 * 单据数据源（简单数据源）：根节点为单据（Key 为表单标识），其下为表头字段和单据体，单据体下为分录字段和子单据体。
 * The keys are the ones the simple data provider can load: a field is bound by its property name
 * within its data source ("formId" or "formId.entry"), a base-data sub-field by "field.sub".
 */
public class BillDsBuilder extends BaseDsBuilder {

    /** 基础资料字段向下展开的层数 */
    private static final int MAX_DEPTH = 2;

    /**
     * Main entity whose getAllEntities() supplies every entry and sub-entry that buildEntryNodes
     * searches.
     */
    protected MainEntityType entityType;

    /**
     * Facades are applied in list order; the first one that rejects a node hides it, and later
     * ones are not asked.
     */
    protected List<IPrtDataSourceFacade> prtDataSourceServices;

    public BillDsBuilder setEntityType(MainEntityType entityType) {
        this.entityType = entityType;
        return this;
    }

    public BillDsBuilder setPrtDataSourceServices(List<IPrtDataSourceFacade> prtDataSourceServices) {
        this.prtDataSourceServices = prtDataSourceServices;
        return this;
    }

    @Override
    public void init() {
        // The entity name is also the parentKey passed to facades for header fields.
        this.key = entityType.getName();
        this.name = displayName(entityType.getDisplayName(), entityType.getName());
        this.dsType = DsType.Main;
    }

    @Override
    public List buildItems() {
        List<Object> items = buildFieldNodes(entityType, key, 0);
        items.addAll(buildEntryNodes(entityType));
        return items;
    }

    /**
     * 单据体节点：父实体为 parent 的各实体，单据头之下为单据体，单据体之下为子单据体。
     */
    private List<Object> buildEntryNodes(EntityType parent) {
        List<Object> nodes = new ArrayList<>();
        // Scans every entity of the main type and keeps those whose parent has the same name as
        // parent. One loop therefore serves both levels: called with the header it finds entries,
        // and called with an entry it finds that entry's sub-entries.
        for (EntityType entry : entityType.getAllEntities().values()) {
            // Entities without a parent, such as the header itself, are skipped. A hidden entry
            // also hides all its sub-entries, since recursion only starts from kept nodes.
            if (entry.getParent() == null || !parent.getName().equals(entry.getParent().getName()) || !isShow(entry)) {
                continue;
            }
            // Compares identity with the main type: children of the header are Entry, and anything
            // deeper is Subentry.
            DsType entryDsType = parent == entityType ? DsType.Entry : DsType.Subentry;
            Map<String, Object> node = new HashMap<>(8);
            node.put("Key", entry.getName());
            node.put("Name", displayName(entry.getDisplayName(), entry.getName()));
            node.put("DsType", entryDsType);
            node.put("Icon", entryDsType.getIcon());
            node.put("IsDs", Boolean.TRUE);
            node.put("IsDataGridDs", Boolean.TRUE);
            // Entry fields get the bare entry name as parentKey rather than a form-qualified key,
            // and depth restarts at 0.
            List<Object> items = buildFieldNodes(entry, entry.getName(), 0);
            items.addAll(buildEntryNodes(entry));
            node.put("Items", items);
            nodes.add(node);
        }
        return nodes;
    }

    /**
     * 实体的字段节点：普通字段为叶子，基础资料字段带其下级字段；单据体属性另由 buildEntryNodes 处理。
     */
    private List<Object> buildFieldNodes(IDataEntityType dt, String parentKey, int depth) {
        List<Object> nodes = new ArrayList<>();
        for (IDataEntityProperty property : dt.getProperties()) {
            // Entry properties are skipped here because buildEntryNodes emits them as data-source
            // nodes.
            if (property instanceof EntryProp || !isShow(dt, property, parentKey)) {
                continue;
            }
            String propName = displayName(property.getDisplayName(), property.getName());
            Map<String, Object> node;
            // Checked before the complex branch, so a property matching both becomes a leaf
            // without sub-fields.
            if (property instanceof FieldProp || property instanceof FlexProp || property instanceof MulBasedataProp) {
                node = createFieldNode(property.getName(), propName, getFieldType(property));
            } else if (property instanceof IComplexProperty && depth < MAX_DEPTH) {
                IDataEntityType complexType = ((IComplexProperty) property).getComplexType();
                node = createFieldNode(property.getName(), propName, FieldType.Text);
                if (complexType != null) {
                    // Sub-field keys extend parentKey: "formId" plus "customer" gives
                    // "formId.customer" for the nested call.
                    node.put("Items", buildFieldNodes(complexType, parentKey + "." + property.getName(), depth + 1));
                }
            } else {
                continue;
            }
            // Facades edit the node after its Items are filled, so they see the complete subtree.
            modify(node, property, dt);
            nodes.add(node);
        }
        return nodes;
    }

    private boolean isShow(IDataEntityType dt, IDataEntityProperty property, String parentKey) {
        if (prtDataSourceServices != null) {
            for (IPrtDataSourceFacade facade : prtDataSourceServices) {
                if (!facade.isShowFieldNode(dt, property, parentKey)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isShow(EntityType entry) {
        if (prtDataSourceServices != null) {
            for (IPrtDataSourceFacade facade : prtDataSourceServices) {
                if (!facade.entityTypeFilter().test(entry)) {
                    return false;
                }
            }
        }
        return true;
    }

    private void modify(Map<String, Object> node, IDataEntityProperty property, IDataEntityType dt) {
        if (prtDataSourceServices != null) {
            for (IPrtDataSourceFacade facade : prtDataSourceServices) {
                facade.modifyFieldNode(node, property, dt);
            }
        }
    }

    protected FieldType getFieldType(IDataEntityProperty property) {
        // Order matters: TimeProp is tested before DateProp, so a property matching both becomes
        // Time. Anything unmatched becomes Text.
        if (property instanceof DecimalProp || property instanceof IntegerProp || property instanceof LongProp
                || property instanceof BigIntProp) {
            return FieldType.Number;
        }
        if (property instanceof TimeProp) {
            return FieldType.Time;
        }
        if (property instanceof DateProp) {
            return FieldType.Date;
        }
        if (property instanceof PictureProp) {
            return FieldType.Image;
        }
        if (property instanceof AttachmentProp) {
            return FieldType.Attach;
        }
        return FieldType.Text;
    }

    protected static String displayName(ILocaleString displayName, String defaultName) {
        // Falls back to defaultName when there is no display name or its getLocaleValue() is null.
        if (displayName == null || displayName.getLocaleValue() == null) {
            return defaultName;
        }
        return displayName.getLocaleValue();
    }
}
