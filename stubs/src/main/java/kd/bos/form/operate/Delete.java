/* Stand-in for the platform's kd.bos.form.operate.Delete: deletes the rows selected on a list (or the bill a page
   holds) from the entity's tables. */
package kd.bos.form.operate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.list.IListView;
import kd.bos.orm.EntityStore;

public class Delete extends FormOperate {
    @Override
    protected OperationResult invokeOperation() {
        List<Object> pks = new ArrayList<>();
        for (ListSelectedRow row : getListSelectedData()) {
            pks.add(row.getPrimaryKeyValue());
        }
        String entityId = getView() instanceof IListView ? ((IListView) getView()).getBillFormId() : getEntityId();
        EntityStore.delete(EntityMetadataCache.getDataEntityType(entityId), pks.toArray());
        return new OperationResult();
    }
}
