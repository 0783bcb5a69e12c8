/*
 * Adapts a gRPC Metadata object to the agent's OutHeaders, so headers the agent writes, such as
 * the stream UUID, go into the call's metadata under ASCII string keys.
 */
package com.zenbevex.agent.plugin.grpc101;

import com.tingyun.agent.proxy.AgentProxy;
import com.tingyun.api.agent.HeaderType;
import com.tingyun.api.agent.OutHeaders;

import io.grpc.Metadata;

public class MetadataOutHeaders implements OutHeaders {

    private final Metadata metadata;

    public MetadataOutHeaders(Metadata metadata) {
        this.metadata = metadata;
    }

    @Override
    public HeaderType getHeaderType() {
        return HeaderType.MESSAGE;
    }

    @Override
    public void setHeader(String name, String value) {
        if (metadata == null) {
            AgentProxy.getAgent().getLogger().warning("Grpc OutboundWrapper.setHeader headers is null");
            return;
        } else if (value == null) {
            AgentProxy.getAgent().getLogger().warning("Grpc OutboundWrapper.setHeader key:{}, value is null", name);
            return;
        }
        // Metadata.put adds a value rather than replacing, so writing one name twice leaves two
        // values.
        metadata.put(Metadata.Key.of(name, Metadata.ASCII_STRING_MARSHALLER), value);

    }
}
