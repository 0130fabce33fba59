package kd.bos.print.core.ctrl.common.variant;

/** 表达式计算错误，以错误码区分：2 除数为零，64 数据类型错误，262144 引用无效，1048576 结果未决，2097152 最后计算 */
public class SyntaxErrorException extends Exception implements Comparable<Object>
{
  private static final long serialVersionUID = 1L;
  private final long errorCode;

  public SyntaxErrorException(long errorCode) {
    this(errorCode, null);
  }

  public SyntaxErrorException(long errorCode, String message) {
    // An unlisted code still gets text, e.g. code 4 gives "#ERROR(4)".
    super(message != null ? message : codeText(errorCode));
    this.errorCode = errorCode;
  }

  private static String codeText(long code) {
    if (code == 2L)
      return "#DIV/0!";
    if (code == 64L)
      return "#VALUE!";
    if (code == 262144L)
      return "#REF!";
    return "#ERROR(" + code + ")";
  }

  public long getErrorCode() {
    return this.errorCode;
  }

  /** Errors order by code; anything that is not an error compares by its text. */
  @Override
  public int compareTo(Object o) {
    if (o instanceof SyntaxErrorException) {
      return Long.compare(this.errorCode, ((SyntaxErrorException)o).errorCode);
    }
    // A null o compares against the text "null".
    return getMessage().compareTo(String.valueOf(o));
  }

  @Override
  public boolean equals(Object o) {
    // Only the code counts, so code 2 with a custom message equals a plain code 2 error.
    return (o instanceof SyntaxErrorException) && ((SyntaxErrorException)o).errorCode == this.errorCode;
  }

  @Override
  public int hashCode() {
    // This is Long's hash formula, so hashing agrees with equals on errorCode.
    return (int)(this.errorCode ^ (this.errorCode >>> 32));
  }

  /** The error text a cell shows, e.g. "#DIV/0!". */
  @Override
  public String toString() {
    return getMessage();
  }
}
