/*
 * Weaves into each io.grpc.BindableService so that bindService first has the tracer instrument the
 * service's declared methods and then runs the original body.
 */
package io.grpc.tingyun;

import com.zenbevex.agent.plugin.grpc101.ServerCallTracer;
import com.tingyun.api.agent.inspect.Inspect;
import com.tingyun.api.agent.inspect.Inspecter;
import com.tingyun.api.agent.inspect.MatchType;

import io.grpc.ServerServiceDefinition;

@Inspect(type=MatchType.Interface,originalName="io.grpc.BindableService")
public class BindableService_Inspect {

	public ServerServiceDefinition bindService() {
		// ServerCallTracingTest expects each method the subclass itself declares to be
		// instrumented, for example sayHello and toString.
		ServerCallTracer.instrumentDeclaredMethods(this);
		return Inspecter.callOriginal();
	}
}
