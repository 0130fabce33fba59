/* Stand-in for the platform's kd.bos.form.operate.DefaultDynamicFormOperate: base of the operations of dynamic forms. */
package kd.bos.form.operate;

public class DefaultDynamicFormOperate extends FormOperate {
}
