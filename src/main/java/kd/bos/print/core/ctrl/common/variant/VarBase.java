package kd.bos.print.core.ctrl.common.variant;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;

/**
 * The operations of one value type, indexed by type code in Variant. Variant hands add the
 * operand of the higher type code as left (operands may come swapped, so add must be
 * commutative) and divide the dividend as left. The result variant may be one of the operands,
 * so both are read before the result is written.
 */
public abstract class VarBase
{
  /** A null right operand leaves left unchanged; otherwise both are added as decimals. */
  public void add(Variant left, Variant right, Variant result) throws SyntaxErrorException {
    if (right.isNull()) {
      // The result becomes a copy of left, keeping left's type.
      result.setVariant(left);
      return;
    }
    result.setObject(left.toBigDecimal().add(right.toBigDecimal()), Variant.VT_BIGDECIMAL);
  }

  /** Decimal division as Variant does it: error 2 for a zero divisor, 16 digits, half up. */
  public void divide(Variant left, Variant right, Variant result) throws SyntaxErrorException {
    BigDecimal divisor = right.toBigDecimal();
    if (divisor.signum() == 0) {
      // goError always throws, so the divide below never sees zero.
      ExprErr.goError(2L, null);
    }
    // 1/3 gives 0.3333333333333333, and 2/3 gives 0.6666666666666667.
    result.setObject(left.toBigDecimal().divide(divisor, 16, BigDecimal.ROUND_HALF_UP), Variant.VT_BIGDECIMAL);
  }

  /** Error 64 for a type that takes no arithmetic. */
  static void notComputable(Variant value) throws SyntaxErrorException {
    // The message names the operand's type, as returned by getVtAsString.
    ExprErr.goError(64L, String.format(ResManager.loadKDString("%s数据类型无法参与运算", "VarBase_0", "bos-print-core", new Object[0]), value.getVtAsString()));
  }
}
