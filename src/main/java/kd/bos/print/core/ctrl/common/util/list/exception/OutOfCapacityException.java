package kd.bos.print.core.ctrl.common.util.list.exception;

/** A file based list cannot take another element (capacity reached or the file failed). */
public class OutOfCapacityException extends Exception {
    /**
     * A fixed serial version keeps serialized instances readable across recompiles.
     */
    private static final long serialVersionUID = 1L;
}
