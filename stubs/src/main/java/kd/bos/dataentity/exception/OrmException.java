/* Stand-in for the platform's kd.bos.dataentity.exception.OrmException: a failure of the data layer. */
package kd.bos.dataentity.exception;

public class OrmException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public OrmException(String message, Throwable cause) {
        super(message, cause);
    }
}
