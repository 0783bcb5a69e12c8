// Stand-in for the monitoring agent's API (see README.md).
package com.tingyun.agent.proxy;

import com.tingyun.api.agent.OutHeaders;

public class TransactionState {

    public OutHeaders responseHeaders;

    public void processOutResponseHeaders(OutHeaders headers, long contentLength) {
        responseHeaders = headers;
    }
}
