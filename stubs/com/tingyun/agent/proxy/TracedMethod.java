// Stand-in for the monitoring agent's API (see README.md).
package com.tingyun.agent.proxy;

import com.tingyun.agent.proxy.external.ExternalParameters;
import com.tingyun.api.agent.InHeaders;
import com.tingyun.api.agent.OutHeaders;

public class TracedMethod {

    public String metricName;
    public OutHeaders outRequestHeaders;
    public ExternalParameters external;
    public InHeaders inResponseHeaders;

    /**
     * Joins the parts with "/".
     */
    public void setMetricName(String... parts) {
        metricName = String.join("/", parts);
    }

    public void addOutRequestHeaders(OutHeaders headers) {
        outRequestHeaders = headers;
    }

    public void reportAsExternal(ExternalParameters parameters) {
        external = parameters;
    }

    public void readInResponseHeaders(InHeaders headers) {
        inResponseHeaders = headers;
    }
}
