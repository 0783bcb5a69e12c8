/*
 * Weaves into each io.grpc.ServerCallHandler so that starting a server call lets the tracer name
 * the action and read the request headers, then returns the original listener.
 */
package io.grpc.tingyun;

import com.zenbevex.agent.plugin.grpc101.ServerCallTracer;
import com.tingyun.api.agent.Trace;
import com.tingyun.api.agent.inspect.Inspect;
import com.tingyun.api.agent.inspect.Inspecter;
import com.tingyun.api.agent.inspect.MatchType;

import io.grpc.Metadata;
import io.grpc.ServerCall;

/**
 * Traced, since the tracer names the current traced method.
 */
@Inspect(type=MatchType.Interface,originalName="io.grpc.ServerCallHandler")
public class ServerCallHandler_Inspect<ReqT,RespT> {

	@Trace
	public ServerCall.Listener<ReqT> startCall(ServerCall_Inspect<ReqT,RespT> call, Metadata headers) {
		// The call is typed as ServerCall_Inspect so the tracer can keep a token on it, which the
		// tests read as call.token.
		ServerCallTracer.onStartCall(this, call, headers);
		return Inspecter.callOriginal();
	}
}
