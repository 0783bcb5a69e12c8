// Stand-in for the monitoring agent's API (see README.md).
package com.tingyun.api.agent.inspect;

public class Inspecter {

    /**
     * In a woven method the agent runs the original body here and gives its result; this
     * stand-in has no original to run and returns null.
     */
    public static <T> T callOriginal() {
        return null;
    }
}
