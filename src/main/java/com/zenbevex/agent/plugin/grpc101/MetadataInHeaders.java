package com.zenbevex.agent.plugin.grpc101;

import com.tingyun.api.agent.InHeaders;

import io.grpc.Metadata;

/**
 * Reads headers from gRPC metadata under the same ASCII keys that MetadataOutHeaders writes.
 */
public class MetadataInHeaders implements InHeaders {

    private final Metadata metadata;

    public MetadataInHeaders(Metadata metadata) {
        this.metadata = metadata;
    }

    @Override
    public String getHeader(String name) {
        // gRPC lowercases the key name, so lookup ignores case. Gives the last value added under
        // it, or null when absent.
        return metadata.get(Metadata.Key.of(name, Metadata.ASCII_STRING_MARSHALLER));
    }
}
