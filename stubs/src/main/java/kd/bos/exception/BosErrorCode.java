/* Stand-in for the platform's kd.bos.exception.BosErrorCode: the platform's general error codes. */
package kd.bos.exception;

public class BosErrorCode {

    public static final ErrorCode bOS = new ErrorCode("bos", "%s");

    public static final ErrorCode sQL = new ErrorCode("sql", "%s");
}
