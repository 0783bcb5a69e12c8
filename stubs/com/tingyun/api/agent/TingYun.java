// Stand-in for the monitoring agent's API (see README.md).
package com.tingyun.api.agent;

import com.tingyun.agent.proxy.AgentProxy;

public class TingYun {

    public static void noticeError(Throwable throwable) {
        AgentProxy.getAgent().errors.add(throwable);
    }
}
