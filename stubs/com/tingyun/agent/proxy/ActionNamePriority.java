// Stand-in for the monitoring agent's API (see README.md).
package com.tingyun.agent.proxy;

public enum ActionNamePriority {
    FRAMEWORK
}
