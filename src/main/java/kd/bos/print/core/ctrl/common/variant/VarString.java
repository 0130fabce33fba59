package kd.bos.print.core.ctrl.common.variant;

/**
 * Operations of VT_STRING. A string is added as the number it reads as (error 64 when it is not
 * one). Two strings that are not both numbers are joined, left first.
 */
public class VarString extends VarBase
{
  @Override
  public void add(Variant left, Variant right, Variant result) throws SyntaxErrorException {
    // Two numeric strings fall through to VarBase and are summed, so "1" + "2" gives 3, not "12".
    if (right.isString() && !(left.isNumeric() && right.isNumeric()))
      result.setObject(left.toString() + right.toString(), Variant.VT_STRING);
    else
      super.add(left, right, result);
  }
}
