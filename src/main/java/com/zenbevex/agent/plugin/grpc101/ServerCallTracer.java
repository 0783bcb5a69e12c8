/*
 * Traces the server side of gRPC calls, with onStartCall needed before onCallClose. onStartCall
 * names the action, saves the request's UUID header on the call and keeps the action's token
 * there; onCallClose links that token, echoes the UUID into the trailers for the client's onClose,
 * then expires and clears the token. instrumentDeclaredMethods hands a class's own methods to the
 * agent for tracing.
 */
package com.zenbevex.agent.plugin.grpc101;

import com.tingyun.agent.proxy.Action;
import com.tingyun.agent.proxy.AgentProxy;
import com.tingyun.api.agent.ActionNamePriority;
import com.tingyun.api.agent.InHeaders;
import com.tingyun.api.agent.OutHeaders;

import io.grpc.Metadata;
import io.grpc.Status;
import io.grpc.tingyun.ServerCall_Inspect;

import java.lang.reflect.Method;

public class ServerCallTracer {

    /**
     * Public methods of Object, compared against each declared method so that those equal to one
     * are not instrumented.
     */
    private static Method[] OBJECT_METHODS = Object.class.getMethods();

    public static <ReqT, RespT> void onCallClose(ServerCall_Inspect<ReqT, RespT> call, Status status, Metadata trailers) {
        // Clearing the token at the end makes a repeated close, or one with no prior onStartCall,
        // do nothing.
        if (call.token != null) {
            call.token.link();
            Action action = AgentProxy.getAgent().getAction();
            MetadataOutHeaders outHeaders =  new MetadataOutHeaders(trailers);
            AgentProxy.getAgent().getTracedMethod().setMetricName("Grpc", call.getClass().getName(), "close");
            // Outbound response headers are processed only when the request carried a UUID, so
            // calls whose client sent none skip this step.
            if(writeUuid(call, outHeaders)) {
                action.getTransactionState().processOutResponseHeaders(outHeaders, 0L);
            }
            call.token.expire();
            call.token = null;
        }
    }

    public static <RequestT, ResponseT> void onStartCall(Object obj, ServerCall_Inspect<RequestT, ResponseT> call, Metadata headers) {
        Action action = AgentProxy.getAgent().getAction();
        action.convertToWebAction();
        MetadataInHeaders inHeaders = new MetadataInHeaders(headers);
        String uuid = readUuid(call, inHeaders);
        action.setActionName(ActionNamePriority.FRAMEWORK_LOW, true, "Grpc",
                new String[]{call.getMethodDescriptor().getFullMethodName()});
        AgentProxy.getAgent().getTracedMethod().setMetricName("Grpc", obj.getClass().getName(), "startCall");
        AgentProxy.getAgent().getLogger().debug("Grpc ServerCall.startCall read headers:{}", headers);
        if (uuid != null) {
            action.provideHeaders(inHeaders);
        }
        // A token already on the call is kept, so a second start does not replace the first one.
        if (call.token == null) {
            call.token = action.getToken();
        }

    }

    public static void instrumentDeclaredMethods(Object obj) {
        for (Method method : obj.getClass().getDeclaredMethods()) {
            boolean isObjectMethod = false;
            for (Method objectMethod : OBJECT_METHODS) {
                if (method.equals(objectMethod)) {
                    isObjectMethod = true;
                    break;
                }
            }
            if (!isObjectMethod) AgentProxy.instrumentation.instrument(method, "Grpc");
        }
    }

    private static <RequestT, ResponseT> String readUuid(ServerCall_Inspect<RequestT, ResponseT> call, InHeaders headers) {
        // The value, null when the header is absent, is stored on the call so writeUuid can send
        // it back at close.
        call.uuid = headers.getHeader("--X-TingYun-UUID--");
        AgentProxy.getAgent().getLogger().debug("Grpc ServerCall.uuid = {}", call.uuid);
        return call.uuid;
    }

    private static <RequestT, ResponseT> boolean writeUuid(ServerCall_Inspect<RequestT, ResponseT> call, OutHeaders headers) {
        if (call.uuid != null) {
            headers.setHeader("--X-TingYun-UUID--", call.uuid);
            return true;
        }
        return false;
    }

}
