/*
 * Keeps one context per client stream, holding its traced activity and a random UUID, and indexes
 * it twice: by listener identity and by UUID. create registers a context in both maps and each
 * remove method deletes it from both, so either key recovers the whole entry; the UUID is what
 * travels in request headers and comes back in trailers.
 */
package com.zenbevex.agent.plugin.grpc101;

import com.tingyun.agent.proxy.TracedActivity;
import com.tingyun.api.agent.OutHeaders;

import io.grpc.internal.ClientStreamListener;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StreamContext {

    /**
     * Identity keys mean two listeners that are equal by equals still get separate contexts; the
     * IdentityHashMap is wrapped because it is not thread-safe on its own.
     */
    private static Map<ClientStreamListener, StreamContext> contextsByListener = Collections.synchronizedMap(new IdentityHashMap<ClientStreamListener, StreamContext>());
    private static Map<String, StreamContext> contextsByUuid = new ConcurrentHashMap<String, StreamContext>();
    private ClientStreamListener listener;
    private TracedActivity activity;
    /**
     * Fixed per context at construction, so a context injects the same UUID on every call to
     * injectHeaders.
     */
    private String uuid = UUID.randomUUID().toString();

    public StreamContext(ClientStreamListener listener) {
        this.listener = listener;
    }

    public static StreamContext removeByListener(ClientStreamListener listener) {
        StreamContext context = contextsByListener.remove(listener);
        if (context != null) contextsByUuid.remove(context.getUuid());
        return context;
    }

    public static StreamContext removeByUuid(String uuid) {
        StreamContext context = contextsByUuid.remove(uuid);
        if (context != null) contextsByListener.remove(context.getListener());
        return context;
    }

    public static StreamContext getByListener(ClientStreamListener listener) {
        return contextsByListener.get(listener);
    }

    public static StreamContext getOrCreate(ClientStreamListener listener) {
        // Returns the registered context when one exists, otherwise creates one and registers it
        // in both maps.
        StreamContext context = contextsByListener.get(listener);
        if (context == null) context = create(listener);
        return context;

    }

    public static StreamContext getByUuid(String uuid) {
        return contextsByUuid.get(uuid);
    }

    public static StreamContext create(ClientStreamListener listener) {
        StreamContext context = new StreamContext(listener);
        contextsByListener.put(listener, context);
        contextsByUuid.put(context.getUuid(), context);
        return context;
    }

    public TracedActivity getActivity() {
        return activity;
    }

    public void setActivity(TracedActivity activity) {
        this.activity = activity;
    }

    public String getUuid() {
        return uuid;
    }

    public ClientStreamListener getListener() {
        return listener;
    }

    public void injectHeaders(OutHeaders headers) {
        headers.setHeader("--X-TingYun-UUID--", getUuid());
    }
}
