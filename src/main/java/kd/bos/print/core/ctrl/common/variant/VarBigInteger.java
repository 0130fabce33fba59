package kd.bos.print.core.ctrl.common.variant;

/** Operations of VT_BIGINTEGER: whole numbers give a BigInteger, others a decimal. */
public class VarBigInteger extends VarBase
{
  @Override
  public void add(Variant left, Variant right, Variant result) throws SyntaxErrorException {
    int vt = right.getVt();
    // This assumes VT_BYTE to VT_LONG form one contiguous range of type codes. A float or double
    // right operand goes to the decimal path.
    if ((vt >= Variant.VT_BYTE && vt <= Variant.VT_LONG) || vt == Variant.VT_BIGINTEGER)
      result.setObject(left.toBigInteger().add(right.toBigInteger()), Variant.VT_BIGINTEGER);
    else
      super.add(left, right, result);
  }
}
