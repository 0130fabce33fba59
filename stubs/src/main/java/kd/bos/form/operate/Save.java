/* Stand-in for the platform's kd.bos.form.operate.Save: stores the bill the page holds in its entity's tables. */
package kd.bos.form.operate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.EntityStore;

public class Save extends FormOperate {
    @Override
    public boolean needSelectData() {
        return false;
    }

    @Override
    protected OperationResult invokeOperation() {
        EntityStore.save(new DynamicObject[] {getView().getModel().getDataEntity()});
        getView().getModel().setDataChanged(false);
        return new OperationResult();
    }
}
