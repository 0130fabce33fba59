/* Stand-in for the platform's kd.bos.db.tx.TX: opens or joins the transaction of the current thread. */
package kd.bos.db.tx;

import java.sql.Connection;

public final class TX {

    static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    private TX() {
    }

    /** Joins the transaction open on this thread, or starts one; it commits when its outermost handle closes. */
    public static TXHandle required() {
        TXHandle outer = CURRENT.get();
        TXHandle handle = new TXHandle(outer);
        if (outer == null) {
            CURRENT.set(handle);
        }
        return handle;
    }

    /** The connection of the transaction open on this thread, or null outside a transaction. */
    public static Connection getConnection() {
        TXHandle handle = CURRENT.get();
        return handle == null ? null : handle.connection();
    }
}
