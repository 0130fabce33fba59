/* Stand-in for the platform's kd.bos.form.operate.Submit: marks the bill the page holds submitted (status "B") and
   stores it. */
package kd.bos.form.operate;

import kd.bos.entity.operate.result.OperationResult;

public class Submit extends Save {
    @Override
    protected OperationResult invokeOperation() {
        getView().getModel().setValue("billstatus", "B");
        return super.invokeOperation();
    }
}
