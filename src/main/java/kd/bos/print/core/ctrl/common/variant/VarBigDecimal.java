package kd.bos.print.core.ctrl.common.variant;

/**
 * Operations of VT_BIGDECIMAL. A decimal on the left is not swapped by Variant, so a right
 * operand of a higher type than a string (date, calendar, currency, ...) is handed to that type.
 */
public class VarBigDecimal extends VarBase
{
  @Override
  public void add(Variant left, Variant right, Variant result) throws SyntaxErrorException {
    int vt = right.getVt();
    // This relies on type codes being ordered, with the delegated types coded between VT_STRING
    // and VT_REFERENCES. Swapping operands is valid only because add is commutative.
    if (vt > Variant.VT_STRING && vt <= Variant.VT_REFERENCES)
      right.add(left, result);
    else
      super.add(left, right, result);
  }
}
