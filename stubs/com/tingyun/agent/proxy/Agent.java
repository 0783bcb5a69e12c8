// Stand-in for the monitoring agent's API (see README.md).
package com.tingyun.agent.proxy;

import java.util.ArrayList;
import java.util.List;

public class Agent {

    /**
     * Errors noticed through TingYun.noticeError.
     */
    public final List<Throwable> errors = new ArrayList<Throwable>();
    private final Action action = new Action();
    private final TracedMethod tracedMethod = new TracedMethod();
    private final Logger logger = new Logger();
    private final Config config = new Config();

    public Action getAction() {
        return action;
    }

    /**
     * The method being traced now; each call returns the same one.
     */
    public TracedMethod getTracedMethod() {
        return tracedMethod;
    }

    public Logger getLogger() {
        return logger;
    }

    public Config getConfig() {
        return config;
    }
}
