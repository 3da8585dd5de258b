/*
 * Stand-in for the Oracle server: the statements handed out by StandInConnection. They give
 * the portal's Java what Oracle's driver gives it and H2 lacks:
 * - routine calls ({? = call pws.f(?,..)}, {call pws.p(?,..)}, begin pws.p(?,..); end;) with
 *   OUT parameters registered by index or by name, and IN values bound by index or by name;
 * - executeQuery() on DML and on calls (an empty result, as Oracle's driver returns);
 * - BLOB locators of SELECT ... FOR UPDATE rows that can be written (LocatorBlob);
 * - ALTER SESSION SET CURRENT_SCHEMA and the (+) outer join (OracleSql).
 *
 * Routine convention. A routine is a public static Java method registered in schema PWS with
 * CREATE ALIAS (stubs/routines.sql). Its Java parameters are the routine's IN parameters in
 * order, named as the formal parameters (p_...; the stubs are compiled with -parameters),
 * optionally preceded by a java.sql.Connection. It returns the routine's OUT values:
 * - no OUT value: void;
 * - one OUT value (the function result or a single OUT parameter): that value, or for a ref
 *   cursor (registered as OracleTypes.CURSOR, -10) the ResultSet of the cursor;
 * - several OUT values: a one-row ResultSet (Routines.outValues) with one column per OUT value
 *   in formal-parameter order (function result first), labelled with the parameter names.
 * The call runs in H2 as CALL name(IN values). With index binding, OUT markers are left out of
 * it and the k-th OUT marker (by position) reads column k of the result; with name binding,
 * the IN values go to the method's parameters of those names and an OUT name reads the column
 * of that label.
 */
package stubs.oracle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.h2.tools.SimpleResultSet;

final class StandInStatement implements InvocationHandler {

    /** oracle.jdbc.OracleTypes.CURSOR */
    private static final int CURSOR = -10;

    private final Connection h2;
    private final Connection connection;
    private final Method prepare;
    private final Object[] prepareArgs;
    private final OracleSql.Call call;
    private final boolean forUpdate;
    private PreparedStatement inner;
    private boolean closed;

    /** Values bound to a call, by marker index (Integer) or parameter name (lower case): {setter, its arguments}. */
    private final Map<Object, Object[]> binds = new LinkedHashMap<>();
    /** OUT parameters of a call, by marker index or parameter name: their JDBC type. */
    private final Map<Object, Integer> outs = new LinkedHashMap<>();
    /** After a call: the cursor, or the row of OUT values. */
    private ResultSet result;

    private StandInStatement(Connection h2, Connection connection, Method prepare, Object[] prepareArgs,
            OracleSql.Call call, boolean forUpdate) {
        this.h2 = h2;
        this.connection = connection;
        this.prepare = prepare;
        this.prepareArgs = prepareArgs;
        this.call = call;
        this.forUpdate = forUpdate;
    }

    /** Connection.prepareStatement / prepareCall (any overload) on the stand-in connection. */
    static Object prepare(Connection h2, Connection connection, Method method, Object[] args) throws Throwable {
        Method prepare = Connection.class.getMethod("prepareStatement", method.getParameterTypes());
        String sql = (String) args[0];
        OracleSql.Call call = OracleSql.parseCall(sql);
        StandInStatement handler;
        if (call != null) {
            handler = new StandInStatement(h2, connection, prepare, args, call, false);
        } else {
            String text = OracleSql.translate(sql);
            String locking = OracleSql.withRowId(text);
            handler = new StandInStatement(h2, connection, prepare, args, null, locking != null);
            handler.inner = handler.prepareInner(locking != null ? locking : text);
        }
        return Proxy.newProxyInstance(StandInStatement.class.getClassLoader(),
                new Class<?>[] {CallableStatement.class}, handler);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        switch (method.getName()) {
            case "getConnection":
                return connection;
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return "Oracle stand-in statement over " + inner;
            default:
                return call == null ? statement(method, args) : routine(method, args);
        }
    }

    private Object statement(Method method, Object[] args) throws Throwable {
        Object r;
        if (method.getName().equals("executeQuery") && args == null) {
            r = inner.execute() ? inner.getResultSet() : new SimpleResultSet();
        } else {
            r = call(inner, method, args);
        }
        return forUpdate && r instanceof ResultSet ? LocatorBlob.rows((ResultSet) r) : r;
    }

    private Object routine(Method method, Object[] args) throws Throwable {
        String name = method.getName();
        Class<?> owner = method.getDeclaringClass();
        if (name.equals("registerOutParameter")) {
            outs.put(key(args[0]), args[1] instanceof SQLType
                    ? ((SQLType) args[1]).getVendorTypeNumber() : (Integer) args[1]);
            return null;
        }
        if (name.startsWith("set") && (owner == PreparedStatement.class || owner == CallableStatement.class)) {
            binds.put(key(args[0]), new Object[] {method, args});
            return null;
        }
        if (owner == CallableStatement.class && (name.startsWith("get") || name.equals("wasNull"))) {
            return out(method, args);
        }
        switch (name) {
            case "execute":
                run();
                return false;
            case "executeUpdate":
                run();
                return 0;
            case "executeQuery":
                run();
                return new SimpleResultSet();
            case "clearParameters":
                binds.clear();
                return null;
            case "close":
                closed = true;
                if (inner != null) {
                    inner.close();
                }
                return null;
            case "isClosed":
                return closed;
            default:
                if (inner == null) {
                    throw new SQLException("Oracle stand-in: " + name + " before the call is executed");
                }
                return call(inner, method, args);
        }
    }

    /** Runs the call as CALL name(IN values) and keeps what it returned. */
    private void run() throws Throwable {
        if (inner != null) {
            inner.close();
        }
        boolean byName = binds.keySet().stream().anyMatch(k -> k instanceof String)
                || outs.keySet().stream().anyMatch(k -> k instanceof String);
        List<String> args = new ArrayList<>();
        List<Object> keys = new ArrayList<>();
        if (byName) {
            for (String p : parameterNames()) {
                args.add("?");
                keys.add(p.toLowerCase(Locale.ROOT));
            }
        } else {
            int marker = call.returns ? 1 : 0;
            for (String arg : call.args) {
                if (!arg.equals("?")) {
                    args.add(arg);
                    continue;
                }
                marker++;
                if (!outs.containsKey(marker) || binds.containsKey(marker)) {
                    args.add("?");
                    keys.add(marker);
                }
            }
        }
        inner = prepareInner("CALL " + call.name + "(" + String.join(", ", args) + ")");
        for (int i = 0; i < keys.size(); i++) {
            Object[] bind = binds.get(keys.get(i));
            if (bind == null) {
                throw new SQLException("Oracle stand-in: no value bound for parameter " + keys.get(i)
                        + " of " + call.name);
            }
            Method setter = (Method) bind[0];
            Object[] setterArgs = ((Object[]) bind[1]).clone();
            Class<?>[] types = setter.getParameterTypes().clone();
            types[0] = int.class;
            setterArgs[0] = i + 1;
            call(inner, PreparedStatement.class.getMethod(setter.getName(), types), setterArgs);
        }
        result = inner.executeQuery();
        if (!isCursor() && !outs.isEmpty()) {
            result.next();
        }
    }

    /** A getter of an OUT parameter (or wasNull) after the call. */
    private Object out(Method method, Object[] args) throws Throwable {
        if (result == null) {
            throw new SQLException("Oracle stand-in: OUT values read before the call is executed");
        }
        if (method.getName().equals("wasNull")) {
            return !isCursor() && result.wasNull();
        }
        Object key = key(args[0]);
        if (!outs.containsKey(key)) {
            throw new SQLException("Oracle stand-in: " + args[0] + " is not a registered OUT parameter");
        }
        if (isCursor()) {
            if (method.getName().equals("getObject")) {
                return result;
            }
            throw new SQLException("Oracle stand-in: a cursor is read with getObject");
        }
        int column;
        if (outs.size() == 1) {
            column = 1;
        } else if (key instanceof String) {
            column = result.findColumn((String) key);
        } else {
            column = (int) outs.keySet().stream().filter(k -> k instanceof Integer && (Integer) k < (Integer) key)
                    .count() + 1;
        }
        Class<?>[] types = method.getParameterTypes().clone();
        types[0] = int.class;
        Object[] getterArgs = args.clone();
        getterArgs[0] = column;
        return call(result, ResultSet.class.getMethod(method.getName(), types), getterArgs);
    }

    private boolean isCursor() {
        if (outs.size() != 1) {
            return false;
        }
        int type = outs.values().iterator().next();
        return type == CURSOR || type == Types.REF_CURSOR;
    }

    /** The IN parameter names of the Java method registered for the routine (CREATE ALIAS). */
    private List<String> parameterNames() throws Exception {
        String[] parts = call.name.split("\\.");
        String schema = parts.length > 1 ? identifier(parts[0]) : h2.getSchema();
        String routine = identifier(parts[parts.length - 1]);
        String external;
        try (PreparedStatement ps = h2.prepareStatement("SELECT EXTERNAL_NAME FROM INFORMATION_SCHEMA.ROUTINES"
                + " WHERE ROUTINE_SCHEMA = ? AND ROUTINE_NAME = ?")) {
            ps.setString(1, schema);
            ps.setString(2, routine);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    throw new SQLException("Oracle stand-in: routine " + call.name + " is not registered");
                }
                external = rs.getString(1);
            }
        }
        int dot = external.lastIndexOf('.');
        Class<?> type = Class.forName(external.substring(0, dot), true, StandInStatement.class.getClassLoader());
        Method routineMethod = Arrays.stream(type.getMethods())
                .filter(m -> m.getName().equals(external.substring(dot + 1))).findFirst()
                .orElseThrow(() -> new SQLException("Oracle stand-in: no method " + external));
        List<String> names = new ArrayList<>();
        for (Parameter p : routineMethod.getParameters()) {
            if (p.getType() == Connection.class) {
                continue;
            }
            if (!p.isNamePresent()) {
                throw new SQLException("Oracle stand-in: " + external + " was compiled without -parameters");
            }
            names.add(p.getName());
        }
        return names;
    }

    private PreparedStatement prepareInner(String sql) throws Throwable {
        Object[] args = prepareArgs.clone();
        args[0] = sql;
        return (PreparedStatement) call(h2, prepare, args);
    }

    private static String identifier(String name) {
        return name.startsWith("\"") ? name.substring(1, name.length() - 1) : name.toUpperCase(Locale.ROOT);
    }

    private static Object key(Object indexOrName) {
        return indexOrName instanceof String ? ((String) indexOrName).toLowerCase(Locale.ROOT) : indexOrName;
    }

    private static Object call(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
