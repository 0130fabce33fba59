/*
 * Grid-computation expression node that reads one field from a data source and exposes it as a
 * decimal Variant. computing fetches the field through the helper, normalizes it to a
 * DecimalField, and stores both the runtime value and the return value. clearStat drops only the
 * return value, and confirmReturnValue rebuilds it from the last runtime value. Equality and
 * hashing use the field name alone.
 */
package kd.bos.print.core.ctrl.reportone.r1.print.common.gridcompute;

import java.math.BigDecimal;

import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.common.variant.SyntaxErrorException;
import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NumberField;

public class FieldHExpr extends AbstractHExpr
{
  private String _field;
  private Field _runtimeValue;

  public FieldHExpr(String field)
  {
    this._field = field;
  }

  public String getFiledName() {
    return this._field;
  }
  public String getExprString() {
    // For a field amt this yields getFieldValue("amt").
    StringBuilder result = new StringBuilder();
    result.append("getFieldValue");
    result.append("(\"");
    result.append(this._field);
    result.append("\")");
    return result.toString();
  }

  public AbstractExpr runtimeClone()
  {
    // The clone copies the name and shares the last runtime Field, but its _returnValue is not
    // copied.
    FieldHExpr obj = new FieldHExpr(this._field);
    obj._runtimeValue = this._runtimeValue;
    return obj;
  }

  public void computing(IWidgetExecuteHelper helper, String ds) throws SyntaxErrorException
  {
    Field fieldValue = helper.getDataHelper().getFieldValue(ds, this._field);

    if ((fieldValue instanceof DecimalField))
      this._runtimeValue = fieldValue;
    else if ((fieldValue instanceof NumberField)) {
      // The value is cast to Double and converted with BigDecimal.valueOf, which uses the double's
      // string form, so 0.1 becomes 0.1 rather than its binary expansion.
      this._runtimeValue = new DecimalField(BigDecimal.valueOf(((Double)fieldValue.getValue()).doubleValue()));
    }
    else {
      // Any other field type, including null, becomes zero, so it contributes nothing to sums.
      this._runtimeValue = new DecimalField(BigDecimal.ZERO);
    }
    this._returnValue = new Variant(this._runtimeValue);
  }

  public boolean equals(Object obj)
  {
    if ((obj instanceof FieldHExpr)) {
      FieldHExpr another = (FieldHExpr)obj;
      return StringUtil.equals(this._field, another.getFiledName());
    }
    return false;
  }

  public int hashCode() {
    // Consistent with equals by name; it requires a non-null field name.
    return this._field.hashCode();
  }
  /**
   * The level is ignored; _runtimeValue is kept, so confirmReturnValue can restore the result.
   */
  public void clearStat(int level) {
    this._returnValue = null;
  }

  public void confirmReturnValue(int level) throws SyntaxErrorException
  {
    // The level is ignored. Before any call to computing this wraps a null runtime value.
    this._returnValue = new Variant(this._runtimeValue);
  }
}
