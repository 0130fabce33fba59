/*
 * Hands add and divide to the variant stored as the left operand's value, so that variant's own
 * type rules decide the result; the value must be a Variant for the cast to succeed.
 */
package kd.bos.print.core.ctrl.common.variant;

/** Operations of VT_VARIANT: done by the wrapped variant. */
public class VarVariant extends VarBase
{
  @Override
  public void add(Variant left, Variant right, Variant result) throws SyntaxErrorException {
    ((Variant)left.getValue()).add(right, result);
  }

  @Override
  public void divide(Variant left, Variant right, Variant result) throws SyntaxErrorException {
    ((Variant)left.getValue()).divide(right, result);
  }
}
