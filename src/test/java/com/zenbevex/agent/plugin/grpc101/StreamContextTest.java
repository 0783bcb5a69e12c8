package com.zenbevex.agent.plugin.grpc101;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import io.grpc.internal.ClientStreamListener;

import java.lang.reflect.Proxy;

import org.junit.Test;

public class StreamContextTest {

    @Test
    public void contextIsFoundByUuidAndRemovingItByUuidDropsTheListenerEntry() {
        ClientStreamListener listener = (ClientStreamListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ClientStreamListener.class}, (proxy, method, args) -> null);
        StreamContext context = StreamContext.getOrCreate(listener);
        assertSame(context, StreamContext.getOrCreate(listener));
        assertSame(context, StreamContext.getByUuid(context.getUuid()));
        assertSame(context, StreamContext.removeByUuid(context.getUuid()));
        assertNull(StreamContext.getByListener(listener));
        assertNull(StreamContext.getByUuid(context.getUuid()));
    }
}
