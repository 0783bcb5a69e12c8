// Stand-in for the monitoring agent's API (see README.md).
package com.tingyun.agent.proxy.external;

public class ExternalParameters {

    public final String library;
    public final String uri;
    public final String procedure;

    ExternalParameters(String library, String uri, String procedure) {
        this.library = library;
        this.uri = uri;
        this.procedure = procedure;
    }
}
