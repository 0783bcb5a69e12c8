// Stand-in for the monitoring agent's API (see README.md).
package com.tingyun.agent.proxy;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Instrumentation {

    public final List<Method> methods = new ArrayList<Method>();

    public void instrument(Method method, String category) {
        methods.add(method);
    }
}
