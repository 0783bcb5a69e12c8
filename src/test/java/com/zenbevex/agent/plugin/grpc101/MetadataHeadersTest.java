/*
 * Checks that MetadataOutHeaders skips the write and logs a warning, instead of writing or
 * throwing, when the value or the metadata is null.
 */
package com.zenbevex.agent.plugin.grpc101;

import static org.junit.Assert.assertEquals;

import com.tingyun.agent.proxy.AgentProxy;

import io.grpc.Metadata;

import java.util.Arrays;

import org.junit.Test;

public class MetadataHeadersTest {

    @Test
    public void missingMetadataOrValueIsSkippedWithAWarning() {
        AgentProxy.reset();
        Metadata metadata = new Metadata();
        new MetadataOutHeaders(metadata).setHeader("x-key", null);
        new MetadataOutHeaders(null).setHeader("x-key", "value");
        assertEquals(0, metadata.headerCount());
        // The warnings must arrive in call order with exactly these texts, and only the null-value
        // one names the key.
        assertEquals(Arrays.asList("Grpc OutboundWrapper.setHeader key:x-key, value is null",
                "Grpc OutboundWrapper.setHeader headers is null"), AgentProxy.getAgent().getLogger().warnings);
    }
}
