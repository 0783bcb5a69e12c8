// Stand-in for the monitoring agent's API (see README.md).
package com.tingyun.api.agent;

public enum ActionNamePriority {
    FRAMEWORK_LOW
}
