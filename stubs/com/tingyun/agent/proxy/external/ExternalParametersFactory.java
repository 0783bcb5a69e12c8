// Stand-in for the monitoring agent's API (see README.md).
package com.tingyun.agent.proxy.external;

public class ExternalParametersFactory {

    public static ExternalParameters createForGenericExternal(String library, String uri, String procedure) {
        return new ExternalParameters(library, uri, procedure);
    }
}
