// Stand-in for the monitoring agent's API (see README.md).
package com.tingyun.agent.proxy;

public class AgentProxy {

    public static Instrumentation instrumentation = new Instrumentation();
    private static Agent agent = new Agent();

    public static Agent getAgent() {
        return agent;
    }

    /**
     * Starts again from a fresh agent that has recorded nothing.
     */
    public static void reset() {
        agent = new Agent();
        instrumentation = new Instrumentation();
    }
}
