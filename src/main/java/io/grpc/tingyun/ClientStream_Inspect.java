/*
 * Weaves into each io.grpc.internal.ClientStream so that start hands the stream and its listener
 * to the tracer before the original start runs.
 */
package io.grpc.tingyun;

import com.zenbevex.agent.plugin.grpc101.ClientCallTracer;
import com.tingyun.api.agent.inspect.Inspect;
import com.tingyun.api.agent.inspect.Inspecter;
import com.tingyun.api.agent.inspect.MatchType;

import io.grpc.internal.ClientStreamListener;

@Inspect(type=MatchType.Interface,originalName="io.grpc.internal.ClientStream")
public class ClientStream_Inspect {

	public void start(ClientStreamListener listener) {
		// The tests expect repeated or racing calls for one listener to start only one activity.
		ClientCallTracer.ensureActivity(this, listener);
		Inspecter.callOriginal();
	}
}
