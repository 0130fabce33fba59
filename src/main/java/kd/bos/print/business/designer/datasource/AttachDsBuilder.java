/*
 * Builds the attachment group of the designer tree. The root is a non-bindable node keyed
 * "attachment", and its children are one field node for each attachment property on the bill's
 * main entity. setEntityNum must be called before build(), because buildItems looks the entity up
 * by that number.
 */
package kd.bos.print.business.designer.datasource;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AttachmentProp;

/**
 * 附件节点：把单据表头的附件字段归为一组，放在单据数据源的最前面。没有附件字段时 Items 为空。
 */
public class AttachDsBuilder extends BaseDsBuilder {

    @Override
    public void init() {
        this.key = "attachment";
        this.name = ResManager.loadKDString("附件", "AttachDsBuilder_0", PrtDataSourceUtil.PROJECT_NAME);
        this.dsType = DsType.Attach;
        this.isDs = false;
    }

    @Override
    public List buildItems() {
        List<Object> items = new ArrayList<>();
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNum);
        // Only the main entity's own properties are scanned, so attachment fields inside entries
        // are not listed.
        for (IDataEntityProperty property : entityType.getProperties()) {
            if (property instanceof AttachmentProp) {
                // Falls back to the property name when no display name is set.
                String propName = property.getDisplayName() == null ? property.getName()
                        : property.getDisplayName().getLocaleValue();
                items.add(createFieldNode(property.getName(), propName, FieldType.Attach));
            }
        }
        return items;
    }
}
