/*
 * Weaves into each io.grpc.internal.ClientStreamListener so that a closing stream reports its
 * status and trailers to the tracer before the listener's own closed body runs.
 */
package io.grpc.tingyun;

import com.zenbevex.agent.plugin.grpc101.ClientCallTracer;
import com.tingyun.api.agent.inspect.Inspect;
import com.tingyun.api.agent.inspect.Inspecter;
import com.tingyun.api.agent.inspect.MatchType;

import io.grpc.Metadata;
import io.grpc.Status;
import io.grpc.internal.ClientStreamListener;

/**
 * Implements the target so that the woven listener hands itself to the tracer.
 */
@Inspect(type=MatchType.Interface,originalName="io.grpc.internal.ClientStreamListener")
public abstract class ClientStreamListener_Inspect implements ClientStreamListener {

	@Override
	public void closed(Status status, Metadata trailers) {
		// Runs before the original body, and the tests expect the activity to be finished and the
		// stream context dropped once closed returns.
		ClientCallTracer.onClose(this, status, trailers);
		Inspecter.callOriginal();
	}
}
