/* Stand-in for the platform's kd.bos.db.tx.TXHandle: one level of a thread's transaction; the outermost commits on close unless marked for rollback. */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;

public class TXHandle implements AutoCloseable {

    private final TXHandle root;
    private Connection connection;
    private boolean rollback;
    private boolean closed;

    TXHandle(TXHandle outer) {
        this.root = outer == null ? this : outer.root;
    }

    Connection connection() {
        if (root != this) {
            return root.connection();
        }
        if (connection == null) {
            connection = DB.openConnection();
            try {
                connection.setAutoCommit(false);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return connection;
    }

    public void markRollback() {
        root.rollback = true;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (root != this) {
            return;
        }
        TX.CURRENT.remove();
        if (connection == null) {
            return;
        }
        try {
            if (rollback) {
                connection.rollback();
            } else {
                connection.commit();
            }
            connection.close();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
