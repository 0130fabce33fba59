/* Stand-in for the platform's kd.bos.util.ThreadLocals: creates the thread locals the project keeps its per-run state in. */
package kd.bos.util;

public class ThreadLocals {

    public static <T> ThreadLocal<T> create() {
        return new ThreadLocal<T>();
    }
}
