/*
 * Builds the objects that the tests and the example pass to the woven hooks. These are a unary
 * descriptor over raw streams, a listener and a server call with empty bodies, a real connected
 * Netty channel, and a client stream whose private fields are set by reflection. The listener and
 * the call inherit the woven hook bodies, so calling closed or close on them runs the tracer code.
 */
package com.zenbevex.agent.plugin.grpc101;

import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.tingyun.ClientStreamListener_Inspect;
import io.grpc.tingyun.NettyClientStream_Inspect;
import io.grpc.tingyun.ServerCall_Inspect;
import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.concurrent.DefaultThreadFactory;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;

/**
 * Does the agent's part for the tests and the example: builds the objects that the woven hooks
 * run on.
 */
public class AgentPart {

    /**
     * Identity marshaller: requests and responses stay the InputStream they already are, so no
     * message type is needed.
     */
    private static final MethodDescriptor.Marshaller<InputStream> MARSHALLER = new MethodDescriptor.Marshaller<InputStream>() {
        @Override
        public InputStream stream(InputStream value) {
            return value;
        }

        @Override
        public InputStream parse(InputStream stream) {
            return stream;
        }
    };

    /**
     * Inherits the woven closed from ClientStreamListener_Inspect and leaves the other callbacks
     * as no-ops, so tests can close a stream by calling closed directly.
     */
    public static class Listener extends ClientStreamListener_Inspect {
        @Override
        public void headersRead(Metadata headers) {
        }

        @Override
        public void messageRead(InputStream message) {
        }

        @Override
        public void onReady() {
        }
    }

    /**
     * The handler hook reads the full method name from this fixed descriptor. In
     * ServerCallTracingTest, pkg.Svc/M becomes the action name Grpc/pkg.Svc/M.
     */
    public static class Call extends ServerCall_Inspect<InputStream, InputStream> {
        private final MethodDescriptor<InputStream, InputStream> method;

        public Call(String fullMethodName) {
            method = method(fullMethodName);
        }

        @Override
        public MethodDescriptor<InputStream, InputStream> getMethodDescriptor() {
            return method;
        }
    }

    /**
     * Every descriptor is UNARY and uses the same marshaller for both directions. Only the full
     * method name varies.
     */
    public static MethodDescriptor<InputStream, InputStream> method(String fullMethodName) {
        return MethodDescriptor.create(MethodDescriptor.MethodType.UNARY, fullMethodName, MARSHALLER, MARSHALLER);
    }

    /**
     * The event loop's thread is a daemon, so it never keeps the JVM alive.
     */
    public static Channel connect(ServerSocket server) throws InterruptedException {
        // A single event-loop thread is used. sync blocks until the connect to the local server
        // socket completes, so the channel is connected before any stream starts on it.
        return new Bootstrap().group(new NioEventLoopGroup(1, new DefaultThreadFactory("client", true)))
                .channel(NioSocketChannel.class).handler(new ChannelInboundHandlerAdapter())
                .connect(server.getLocalSocketAddress()).sync().channel();
    }

    /**
     * A client stream whose channel, method and headers fields are set as the agent maps them.
     */
    public static NettyClientStream_Inspect clientStream(Channel channel, String fullMethodName, Metadata headers) throws ReflectiveOperationException {
        NettyClientStream_Inspect stream = new NettyClientStream_Inspect();
        // Values and names line up by index. getDeclaredField looks only at
        // NettyClientStream_Inspect itself, and setAccessible is needed because the three fields
        // are private.
        Object[] values = {channel, method(fullMethodName), headers};
        String[] names = {"channel", "method", "headers"};
        for (int i = 0; i < names.length; i++) {
            Field field = NettyClientStream_Inspect.class.getDeclaredField(names[i]);
            field.setAccessible(true);
            field.set(stream, values[i]);
        }
        return stream;
    }
}
