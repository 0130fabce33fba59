/*
 * Hands add and divide to the variant that the left reference yields, so the rules of that value's
 * own type decide the result.
 */
package kd.bos.print.core.ctrl.common.variant;

/** Operations of VT_REFERENCES: done by the referenced value. */
public class VarReferences extends VarBase
{
  @Override
  public void add(Variant left, Variant right, Variant result) throws SyntaxErrorException {
    left.getVariant().add(right, result);
  }

  @Override
  public void divide(Variant left, Variant right, Variant result) throws SyntaxErrorException {
    left.getVariant().divide(right, result);
  }
}
