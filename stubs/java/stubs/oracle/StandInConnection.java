/*
 * Stand-in for the Oracle server: wraps an H2 connection so that every statement prepared
 * on it (prepareStatement, prepareCall) gets the Oracle behaviours of StandInStatement;
 * everything else goes straight to H2.
 */
package stubs.oracle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;

final class StandInConnection implements InvocationHandler {

    private final Connection h2;

    private StandInConnection(Connection h2) {
        this.h2 = h2;
    }

    static Connection wrap(Connection h2) {
        return (Connection) Proxy.newProxyInstance(StandInConnection.class.getClassLoader(),
                new Class<?>[] {Connection.class}, new StandInConnection(h2));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        switch (method.getName()) {
            case "prepareStatement":
            case "prepareCall":
                return StandInStatement.prepare(h2, (Connection) proxy, method, args);
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return "Oracle stand-in over " + h2;
            default:
                try {
                    return method.invoke(h2, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
        }
    }
}
