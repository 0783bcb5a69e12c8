// Stand-in for the monitoring agent's API (see README.md).
package com.tingyun.api.agent;

public interface OutHeaders {

    HeaderType getHeaderType();

    void setHeader(String name, String value);
}
