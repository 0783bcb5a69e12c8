/*
 * Traces outgoing gRPC client calls as external calls of the current action. startClientCall
 * unwraps the listener, starts a traced activity when its StreamContext has none, writes the
 * context's UUID into the request metadata and reports the call against a grpc URL. onClose finds
 * the context through the UUID the server echoes in its trailers, or through the listener, and
 * finishes the activity.
 */
package com.zenbevex.agent.plugin.grpc101;

import com.tingyun.agent.proxy.Action;
import com.tingyun.agent.proxy.ActionNamePriority;
import com.tingyun.agent.proxy.AgentProxy;
import com.tingyun.agent.proxy.TracedActivity;
import com.tingyun.agent.proxy.TracedMethod;
import com.tingyun.agent.proxy.external.ExternalParametersFactory;
import com.tingyun.api.agent.InHeaders;

import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.Status;
import io.grpc.internal.ClientStreamListener;
import io.netty.channel.Channel;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

public class ClientCallTracer {

    public static void startClientCall(Object instance, Channel channel, MethodDescriptor<?, ?> methodDescriptor, Metadata headers, ClientStreamListener listener) {
        // Unwrap delegating listeners, at most five levels deep
        boolean hasField = GrpcUtils.hasField(listener, "realListener");
        int depth = 0;
        // The context is keyed on the listener where the loop stops, the same kind ensureActivity
        // accepts, since it returns early for listeners that still have a realListener field.
        while (hasField && depth++ < 5) {
            listener = (ClientStreamListener) GrpcUtils.getFieldValue(listener, "realListener");
            hasField = GrpcUtils.hasField(listener, "realListener");
        }
        StreamContext context = StreamContext.getOrCreate(listener);

        String method = methodDescriptor.getFullMethodName();
        // Used when the channel address is not an InetSocketAddress.
        String url = GrpcUtils.buildUrl("grpc", "unknownHost", -1, method);
        SocketAddress socketAddress = channel.remoteAddress();
        if (socketAddress instanceof InetSocketAddress) {
            InetSocketAddress address = (InetSocketAddress) socketAddress;
            url = GrpcUtils.buildUrl("grpc", address.getHostString(), address.getPort(), method);
        }

        Action action = AgentProxy.getAgent().getAction();
        action.setActionName(ActionNamePriority.FRAMEWORK, true, "Grpc",
                new String[]{method});
        TracedActivity activity = context.getActivity();
        // An activity made earlier by ensureActivity is reused; only when none exists is the
        // action converted and a new one started.
        if (activity == null) {
            action.convertToWebAction();
            activity = AgentProxy.getAgent().getAction().createAndStartTracedActivity(instance.getClass().getName(), "start");
        }
        // Creation can yield null, in which case no UUID is injected and nothing is reported.
        if (activity != null) {
            MetadataOutHeaders outHeaders = new MetadataOutHeaders(headers);
            context.setActivity(activity);
            // The UUID goes out as a request header; the server side stores it and writes it back
            // in the trailers, which lets onClose match the stream.
            context.injectHeaders(outHeaders);
            activity.setAsyncThreadName("External");
            TracedMethod tracedMethod = activity.getTracedMethod();
            tracedMethod.setMetricName("Grpc", instance.getClass().getName(), "start");
            tracedMethod.addOutRequestHeaders(outHeaders);
            tracedMethod.reportAsExternal(ExternalParametersFactory.createForGenericExternal("Grpc", url, null));
        }

    }

    public static void ensureActivity(Object callImpl, ClientStreamListener listener) {
        if (GrpcUtils.hasField(listener, "realListener")) return;
        StreamContext context = StreamContext.getOrCreate(listener);
        TracedActivity activity = context.getActivity();
        if (activity == null) {
            // The second check under the listener's monitor keeps two concurrent ensureActivity
            // calls from starting two activities for one context.
            synchronized (listener) {
                if (context.getActivity() == null) {
                    AgentProxy.getAgent().getAction().convertToWebAction();
                    context.setActivity(AgentProxy.getAgent().getAction().createAndStartTracedActivity(callImpl.getClass().getName(), "start"));
                }
            }
        }
    }

    public static void onClose(ClientStreamListener listener, Status status, Metadata trailers) {
        MetadataInHeaders inHeaders = new MetadataInHeaders(trailers);
        String uuid = readUuid(inHeaders);
        // With no UUID in the trailers the lookup falls back to the listener, which then has to be
        // the same instance the context was created with.
        if (uuid == null) {
            AgentProxy.getAgent().getLogger().warning("ClientStreamListener.class is {}, TingYun_UUID is null!!!", listener.getClass().getName());
        }
        // Removing by UUID, or by listener when the trailers bring none, drops both entries, so a
        // finished stream leaves nothing behind.
        StreamContext context = uuid == null ? StreamContext.removeByListener(listener) : StreamContext.removeByUuid(uuid);
        if (context != null) {
            TracedActivity activity = context.getActivity();
            if (activity != null) {
                activity.getTracedMethod().readInResponseHeaders(inHeaders);
                activity.finish();
            }
        }
    }

    private static String readUuid(InHeaders headers) {
        return headers.getHeader("--X-TingYun-UUID--");
    }
}
