/*
 * Instruments StreamObserver implementations, matched by interface per MatchType.Interface: each
 * traced method names its metric Grpc with the runtime class and method name, then runs the
 * original method through Inspecter.callOriginal.
 */
package io.grpc.stub;

import com.tingyun.agent.proxy.AgentProxy;
import com.tingyun.api.agent.TingYun;
import com.tingyun.api.agent.Trace;
import com.tingyun.api.agent.inspect.Inspect;
import com.tingyun.api.agent.inspect.Inspecter;
import com.tingyun.api.agent.inspect.MatchType;

@Inspect(type = MatchType.Interface)
public class StreamObserver<V> {
    @Trace
    public void onNext(V v) {
        AgentProxy.getAgent().getTracedMethod().setMetricName("Grpc", this.getClass().getName(), "onNext");
        Inspecter.callOriginal();
    }
    @Trace
    public void onError(Throwable throwable) {
        // The error is reported to the agent before the original handler runs.
        TingYun.noticeError(throwable);
        AgentProxy.getAgent().getTracedMethod().setMetricName("Grpc", this.getClass().getName(), "onError");
        Inspecter.callOriginal();
    }
    @Trace
    public void onCompleted() {
        AgentProxy.getAgent().getTracedMethod().setMetricName("Grpc", this.getClass().getName(), "onCompleted");
        Inspecter.callOriginal();
    }
}
