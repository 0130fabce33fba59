/* Stand-in for the platform's kd.bos.form.operate.formop.NewEntry: adds a row to an entry (parameter "entryId"). */
package kd.bos.form.operate.formop;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.FormOperate;

public class NewEntry extends FormOperate {
    @Override
    public boolean needSelectData() {
        return false;
    }

    @Override
    protected OperationResult invokeOperation() {
        getView().getModel().batchCreateNewEntryRow((String) getParameter().get("entryId"), 1);
        return new OperationResult();
    }
}
