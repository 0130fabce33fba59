package kd.bos.print.core.ctrl.common.variant;

/** Operations of VT_OBJECT: no arithmetic, every operation is error 64. */
public class VarObject extends VarBase
{
  @Override
  public void add(Variant left, Variant right, Variant result) throws SyntaxErrorException {
    // Only the left operand reaches notComputable; the right one is never examined.
    notComputable(left);
  }

  @Override
  public void divide(Variant left, Variant right, Variant result) throws SyntaxErrorException {
    notComputable(left);
  }
}
