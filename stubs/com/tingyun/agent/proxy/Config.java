// Stand-in for the monitoring agent's API (see README.md).
package com.tingyun.agent.proxy;

import java.util.HashMap;
import java.util.Map;

public class Config {

    private final Map<String, Object> values = new HashMap<String, Object>();

    /**
     * Returns null for a setting that was never set.
     */
    public Object getValue(String name) {
        return values.get(name);
    }

    public void setValue(String name, Object value) {
        values.put(name, value);
    }
}
