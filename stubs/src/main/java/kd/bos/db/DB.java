/* Stand-in for the platform's kd.bos.db.DB: runs SQL on an embedded H2 database (in memory, or the file named by the
   system property "kd.db.file"), loading the print module's and the platform's schema files at first use. */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.algo.DataSet;
import kd.bos.db.tx.TX;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class DB {

    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() * 1000L);
    private static final String[] SCHEMAS = {"print-schema.sql", "platform-schema.sql"};
    private static volatile boolean ready;

    private interface Work<T> {
        T run(Connection con) throws Exception;
    }

    private static String url() {
        String file = System.getProperty("kd.db.file");
        String mode = ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;LOCK_TIMEOUT=10000";
        return file == null || file.trim().isEmpty() ? "jdbc:h2:mem:kdbos" + mode + ";DB_CLOSE_DELAY=-1"
                : "jdbc:h2:file:" + file.trim() + mode;
    }

    /** A new connection to the database (schema loaded); the caller closes it. */
    public static Connection openConnection() {
        try {
            Connection con = DriverManager.getConnection(url(), "sa", "");
            if (!ready) {
                synchronized (DB.class) {
                    if (!ready) {
                        try (Statement st = con.createStatement()) {
                            for (String schema : SCHEMAS) {
                                if (DB.class.getClassLoader().getResource(schema) != null) {
                                    st.execute("RUNSCRIPT FROM 'classpath:/" + schema + "'");
                                }
                            }
                        }
                        ready = true;
                    }
                }
            }
            return con;
        } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.sQL, "cannot open the database " + url() + ": " + e.getMessage());
        }
    }

    private static <T> T run(Work<T> work) {
        Connection txCon = TX.getConnection();
        try {
            if (txCon != null) {
                return work.run(txCon);
            }
            try (Connection con = openConnection()) {
                return work.run(con);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.sQL, e.getMessage());
        }
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        if (params == null) {
            return;
        }
        for (int i = 0; i < params.length; i++) {
            Object value = params[i];
            int type = Types.OTHER;
            if (value instanceof kd.bos.dataentity.SqlParameter) {
                type = ((kd.bos.dataentity.SqlParameter) value).getDbType();
                value = ((kd.bos.dataentity.SqlParameter) value).getValue();
            }
            if (value instanceof java.util.Date && !(value instanceof java.sql.Timestamp)) {
                value = new Timestamp(((java.util.Date) value).getTime());
            } else if (type == Types.BIGINT && value instanceof String) {
                value = Long.valueOf(((String) value).trim());
            }
            ps.setObject(i + 1, value);
        }
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return run(con -> {
            try (PreparedStatement ps = con.prepareStatement(sql)) {
                bind(ps, params);
                try (ResultSet rs = ps.executeQuery()) {
                    return handler.handle(rs);
                }
            }
        });
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, null, handler);
    }

    public static <T> T query(DBRoute route, SqlBuilder sql, ResultSetHandler<T> handler) {
        return query(route, sql.getSQL(), sql.getParams(), handler);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return query(route, sql, params, DataSet::new);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, null);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
        return queryDataSet(algoKey, route, sql.getSQL(), sql.getParams());
    }

    public static int update(DBRoute route, String sql, Object[] params) {
        return run(con -> {
            try (PreparedStatement ps = con.prepareStatement(sql)) {
                bind(ps, params);
                return ps.executeUpdate();
            }
        });
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        update(route, sql, params);
        return true;
    }

    public static boolean execute(DBRoute route, String sql) {
        return execute(route, sql, null);
    }

    public static boolean execute(DBRoute route, SqlBuilder sql) {
        return execute(route, sql.getSQL(), sql.getParams());
    }

    public static int[] executeBatch(DBRoute route, String sql, List<? extends Object[]> paramsList) {
        return run(con -> {
            try (PreparedStatement ps = con.prepareStatement(sql)) {
                for (Object[] params : paramsList) {
                    bind(ps, params);
                    ps.addBatch();
                }
                return ps.executeBatch();
            }
        });
    }

    public static long genLongId(String tableName) {
        return IDS.incrementAndGet();
    }

    public static long genGlobalLongId() {
        return IDS.incrementAndGet();
    }

    public static String genStringId(String tableName) {
        return Long.toString(IDS.incrementAndGet(), 36).toUpperCase();
    }
}
