// Stand-in for the monitoring agent's API (see README.md).
package com.tingyun.api.agent.inspect;

public enum MatchType {
    Interface, BaseClass
}
