/*
 * Runs one traced unary call end to end for each full method name and prints what the agent
 * recorded after each step. The steps are client stream start, server startCall, observer
 * callbacks, server close and client listener close. The client's request headers are passed
 * straight to the server, so the UUID the client writes is the one the server echoes into the
 * trailers. Each run then binds a sample service and lists the instrumented methods. A reset per
 * name keeps the runs apart.
 */
package com.zenbevex.agent.plugin.grpc101;

import com.tingyun.agent.proxy.Action;
import com.tingyun.agent.proxy.AgentProxy;
import com.tingyun.agent.proxy.TracedActivity;
import com.tingyun.agent.proxy.TracedMethod;

import io.grpc.Metadata;
import io.grpc.Status;
import io.grpc.stub.StreamObserver;
import io.grpc.tingyun.BindableService_Inspect;
import io.grpc.tingyun.ServerCallHandler_Inspect;
import io.netty.channel.Channel;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Plays the agent for each full method name given (one default when none is), calling the woven
 * hooks in the order gRPC 1.0.1 reaches them, and prints what the stand-in agent recorded.
 */
public class TracedCallExample {

    /**
     * Gives bindService two public declared methods to instrument.
     */
    static class Greeter extends BindableService_Inspect {
        public void sayHello() {
        }

        public void sayGoodbye() {
        }
    }

    public static void main(String[] args) throws Exception {
        // With no arguments, the loop runs once, for helloworld.Greeter/SayHello.
        for (String fullMethodName : args.length > 0 ? args : new String[]{"helloworld.Greeter/SayHello"}) {
            AgentProxy.reset();
            Action action = AgentProxy.getAgent().getAction();
            // Read once, because the agent hands out the same TracedMethod on each call, so
            // current later shows each observer callback's metric name.
            TracedMethod current = AgentProxy.getAgent().getTracedMethod();
            System.out.println("== " + fullMethodName);
            try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                Metadata headers = new Metadata();
                AgentPart.Listener listener = new AgentPart.Listener();
                Channel channel = AgentPart.connect(server);
                AgentPart.clientStream(channel, fullMethodName, headers).start(listener);
                // Index 0 is the activity the client start just added, since the agent was reset
                // for this name.
                TracedActivity activity = action.activities.get(0);
                System.out.println("client external URL:     " + activity.getTracedMethod().external.uri);
                System.out.println("client metric name:      " + activity.getTracedMethod().metricName);
                System.out.println("client action name:      " + action.name);
                System.out.println("UUID in request headers: " + uuid(headers));

                AgentPart.Call call = new AgentPart.Call(fullMethodName);
                // headers now holds the client's UUID, so the server reads it as an incoming
                // request header.
                new ServerCallHandler_Inspect<InputStream, InputStream>().startCall(call, headers);
                System.out.println("server action name:      " + action.name + " at " + action.priority);
                StreamObserver<String> observer = new StreamObserver<String>();
                observer.onNext("request");
                System.out.println("onNext metric name:      " + current.metricName);
                observer.onCompleted();
                System.out.println("onCompleted metric name: " + current.metricName);
                Metadata trailers = new Metadata();
                // The server close expires the server token and writes the UUID into the trailers.
                call.close(Status.OK, trailers);
                System.out.println("UUID in trailers:        " + uuid(trailers));
                System.out.println("token expired:           " + action.tokens.get(0).expired);

                // The same trailers go back to the client listener, which should finish the
                // activity and drop the stream context.
                listener.closed(Status.OK, trailers);
                System.out.println("activity finished:       " + activity.finished);
                System.out.println("context dropped:         " + (StreamContext.getByListener(listener) == null));
                channel.close().sync();
            }
            // The instrumentation list was reset at the top of this run, so it shows only this
            // Greeter's methods.
            new Greeter().bindService();
            for (Method method : AgentProxy.instrumentation.methods) {
                System.out.println("method instrumented:     " + method.getName());
            }
        }
    }

    /**
     * Reads back the UUID under the same ASCII key used for writing, giving null when the header
     * is absent.
     */
    private static String uuid(Metadata metadata) {
        return new MetadataInHeaders(metadata).getHeader("--X-TingYun-UUID--");
    }
}
