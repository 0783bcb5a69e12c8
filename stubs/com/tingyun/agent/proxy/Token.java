// Stand-in for the monitoring agent's API (see README.md).
package com.tingyun.agent.proxy;

public class Token {

    public boolean linked;
    public boolean expired;

    public void link() {
        linked = true;
    }

    public void expire() {
        expired = true;
    }
}
