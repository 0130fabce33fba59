package kd.bos.print.core.ctrl.common.variant;

/** Operations of VT_ERROR: the error is passed on as the result. */
public class VarError extends VarBase
{
  @Override
  public void add(Variant left, Variant right, Variant result) {
    // The right operand is ignored, even when it is also an error.
    result.setVariant(left);
  }

  @Override
  public void divide(Variant left, Variant right, Variant result) {
    result.setVariant(left);
  }
}
