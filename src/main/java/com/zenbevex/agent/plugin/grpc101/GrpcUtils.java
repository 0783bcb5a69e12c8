/*
 * Holds reflection helpers used to unwrap gRPC listeners, a builder for the percent-encoded
 * external URLs, a splitter for processor class names, and a reader for a boolean agent setting.
 */
package com.zenbevex.agent.plugin.grpc101;

import com.tingyun.agent.proxy.AgentProxy;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GrpcUtils {

    private static final Pattern PROCESSOR_PATTERN = Pattern.compile("(.*)\\$Processor\\$(.*)");

    /**
     * Walks from the runtime class up to, but not including, Object and returns the first declared
     * method with that name whatever its parameters; interfaces are not searched and null means no
     * match.
     */
    public static Method findMethod(Object object, String methodName) {
        Class<?> aClass = object.getClass();
        while (aClass != Object.class) {
            for (Method method : aClass.getDeclaredMethods()) {
                if (method.getName().equals(methodName)) {
                    return method;
                }
            }
            aClass = aClass.getSuperclass();
        }

        return null;
    }

    /**
     * Only the runtime class's own fields are seen, not inherited ones; a missing field and a
     * field holding null both give null.
     */
    public static Object getFieldValue(Object obj, String field) {
        Class aClass = obj.getClass();
        try {
            Field declaredField = aClass.getDeclaredField(field);
            declaredField.setAccessible(true);
            return declaredField.get(obj);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean hasField(Object obj, String field) {
        Class aClass = obj.getClass();
        try {
            aClass.getDeclaredField(field);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    public static String buildUrl(String scheme, String host, int port, String path) {
        StringBuilder builder = new StringBuilder();
        if (scheme != null) {
            builder.append(scheme);
            builder.append(":%2F%2F");
        }
        if (host != null) {
            builder.append(host);
            // Negative ports and port 80 are left out, so buildUrl("grpc", "h", 80, "a/b") gives
            // grpc:%2F%2Fh%2Fa%2Fb.
            if (port >= 0 && port != 80) {
                builder.append(":");
                builder.append(port);
            }
            builder.append("%2F");
        }
        if (path != null) {
            builder.append(path.replace("/", "%2F"));
        }

        return builder.toString();
    }

    public static String[] splitProcessorName(String name) {
        // For Foo$Processor$bar the result is {Foo, bar}; the greedy first group splits at the
        // last $Processor$, and a name without it comes back as a one-element array.
        Matcher matcher = PROCESSOR_PATTERN.matcher(name);
        if (matcher.matches()) {
            return new String[]{matcher.group(1), matcher.group(2)};
        }
        return new String[]{name};
    }

    public static boolean isThriftEnabled() {
        boolean thriftEnabled = false;
        // A missing key gives null, whose unboxing throws; that and any other failure leave the
        // result false.
        try {
            thriftEnabled = (Boolean) AgentProxy.getAgent().getConfig().getValue("nbs.transaction_tracer.thrift");
        } catch (Exception e) {
        }
        return thriftEnabled;
    }
}
