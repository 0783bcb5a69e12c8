package io.grpc.tingyun;

import com.zenbevex.agent.plugin.grpc101.ClientCallTracer;
import com.tingyun.api.agent.inspect.Inspect;
import com.tingyun.api.agent.inspect.Inspecter;
import com.tingyun.api.agent.inspect.MatchType;

import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.internal.ClientStreamListener;
import io.netty.channel.Channel;

/**
 * The fields are the target's own, which the agent maps by name. The tracer runs before the
 * original start, which converts the headers and then clears them.
 */
@Inspect(type=MatchType.BaseClass,originalName="io.grpc.netty.NettyClientStream")
public class NettyClientStream_Inspect {
	/**
	 * Names must match the target's fields. AgentPart sets them reflectively by exactly these
	 * names.
	 */
	private MethodDescriptor<?, ?> method;
	private Metadata headers;
	private Channel channel;

	public void start(ClientStreamListener listener) {
		// The channel supplies the host and port for the external URL. An EmbeddedChannel gives
		// unknownHost and no port in the tests.
		ClientCallTracer.startClientCall(this, channel, method, headers, listener);
		Inspecter.callOriginal();
	}
}
