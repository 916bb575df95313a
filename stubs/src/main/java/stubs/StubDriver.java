/*
 * Stand-in for the Oracle database: the JDBC driver of the stand-in (not part of the loader).
 * URLs starting jdbc:jloaderstub: open an H2 database (the rest of the URL is H2's) in
 * MODE=Oracle, with the stand-in schema (stubs/schema.sql: the loader's tables, dictionary views
 * and procedures) run at each connect. Statements go to H2 unchanged except for what H2 cannot
 * take: "call x.y }" without parentheses gets "()", and "FROM t PARTITION (p)" reads the rows of
 * partition p as user_tab_partitions and user_part_key_columns record it.
 */
package stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubDriver implements Driver {

    public static final String PREFIX = "jdbc:jloaderstub:";

    private static final String SCHEMA = "RUNSCRIPT FROM 'classpath:stubs/schema.sql'";

    private static final Pattern CALL_NO_PARENS = Pattern.compile("(?i)(\\bcall\\s+[\\w.$#]+)(\\s*\\})");

    private static final Pattern PARTITION = Pattern.compile("(?i)\\bFROM\\s+([\\w.$#]+)\\s+PARTITION\\s*\\(\\s*([\\w$#]+)\\s*\\)");

    static {
        try {
            DriverManager.registerDriver(new StubDriver());
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Connection h2 = new org.h2.Driver().connect(h2Url(url.substring(PREFIX.length())), info);
        return (Connection) proxy(Connection.class, h2, h2);
    }

    /** The H2 URL: Oracle mode and the stand-in schema added, in-memory databases kept open */
    static String h2Url(String rest) {
        String upper = rest.toUpperCase();
        StringBuffer url = new StringBuffer("jdbc:h2:");
        int init = upper.indexOf(";INIT=");
        url.append(init < 0 ? rest : rest.substring(0, init));
        if (upper.indexOf(";MODE=") < 0) {
            url.append(";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH");
        }
        if (upper.startsWith("MEM:") && upper.indexOf(";DB_CLOSE_DELAY=") < 0) {
            url.append(";DB_CLOSE_DELAY=-1");
        }
        url.append(";INIT=").append(SCHEMA);
        if (init >= 0) {
            url.append("\\;").append(rest.substring(init + 6));
        }
        return url.toString();
    }

    /** Wraps a Connection or Statement so that the SQL text handed to it is rewritten first */
    private static Object proxy(Class type, final Object target, final Connection h2) {
        return Proxy.newProxyInstance(StubDriver.class.getClassLoader(), new Class[] { type }, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                String name = method.getName();
                if (args != null && args.length > 0 && args[0] instanceof String
                        && (name.startsWith("prepare") || name.startsWith("execute") || name.equals("addBatch"))) {
                    args[0] = rewrite((String) args[0], h2);
                }
                try {
                    Object result = method.invoke(target, args);
                    if (name.equals("createStatement")) {
                        return proxy(Statement.class, result, h2);
                    }
                    return result;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        });
    }

    static String rewrite(String sql, Connection h2) throws SQLException {
        sql = CALL_NO_PARENS.matcher(sql).replaceAll("$1()$2");
        Matcher m = PARTITION.matcher(sql);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String table = m.group(1);
            m.appendReplacement(out, Matcher.quoteReplacement("FROM (SELECT * FROM " + table + " WHERE "
                    + partitionCondition(table, m.group(2), h2) + ") " + table.substring(table.lastIndexOf('.') + 1)));
        }
        m.appendTail(out);
        return out.toString();
    }

    /** Range partitioning: a row is in partition p when its key is below p's high value and not below the one before */
    private static String partitionCondition(String table, String partition, Connection h2) throws SQLException {
        PreparedStatement ps = h2.prepareStatement("SELECT k.column_name, p.partition_name, p.high_value"
                + " FROM user_tab_partitions p JOIN user_part_key_columns k ON k.name = p.table_name"
                + " WHERE p.table_name = ? ORDER BY p.partition_position");
        try {
            ps.setString(1, table.toUpperCase());
            ResultSet rs = ps.executeQuery();
            String lowValue = null;
            while (rs.next()) {
                String key = rs.getString(1);
                String highValue = rs.getString(3);
                if (rs.getString(2).equalsIgnoreCase(partition)) {
                    String condition = "MAXVALUE".equalsIgnoreCase(highValue) ? "1 = 1" : key + " < " + highValue;
                    return lowValue == null ? condition : condition + " AND " + key + " >= " + lowValue;
                }
                lowValue = highValue;
            }
            throw new SQLException("Partition " + partition + " of table " + table + " is not recorded in user_tab_partitions");
        } finally {
            ps.close();
        }
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
