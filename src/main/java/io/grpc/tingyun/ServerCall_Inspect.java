/*
 * Adds tracing to subclasses of gRPC's ServerCall: two new fields hold per-call state, and close
 * passes the call's status and trailers to ServerCallTracer before running the original close.
 */
package io.grpc.tingyun;

import com.zenbevex.agent.plugin.grpc101.ServerCallTracer;
import com.tingyun.agent.proxy.Token;
import com.tingyun.api.agent.Trace;
import com.tingyun.api.agent.inspect.Inspect;
import com.tingyun.api.agent.inspect.Inspecter;
import com.tingyun.api.agent.inspect.MatchType;
import com.tingyun.api.agent.inspect.NewField;

import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.Status;

@Inspect(type=MatchType.BaseClass,originalName="io.grpc.ServerCall")
public abstract class ServerCall_Inspect<ReqT,RespT> {
	@NewField
	public Token token;
	@NewField
	public String uuid;
	
	@Trace(async=true)
	public void close(Status status, Metadata trailers) {
		// The tracer is called first, so it sees the call before the original close body executes.
		ServerCallTracer.onCallClose(this, status, trailers);
		Inspecter.callOriginal();
	}
	
	public abstract  MethodDescriptor<ReqT, RespT> getMethodDescriptor();

}
