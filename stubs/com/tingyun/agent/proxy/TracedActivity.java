// Stand-in for the monitoring agent's API (see README.md).
package com.tingyun.agent.proxy;

public class TracedActivity {

    public String asyncThreadName;
    public boolean finished;
    private final TracedMethod tracedMethod = new TracedMethod();

    public void setAsyncThreadName(String name) {
        asyncThreadName = name;
    }

    public TracedMethod getTracedMethod() {
        return tracedMethod;
    }

    public void finish() {
        finished = true;
    }
}
