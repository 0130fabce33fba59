package kd.bos.print.core.ctrl.common.variant;

/** Raises expression errors as SyntaxErrorException. */
public final class ExprErr
{
  private ExprErr() {
  }

  /** Always throws; a null message gives the error code's own text. */
  public static void goError(long errorCode, String message) throws SyntaxErrorException {
    // The method is declared void, so callers still need a return statement after it to compile.
    throw new SyntaxErrorException(errorCode, message);
  }
}
