/*
 * Checks that each StreamObserver callback sets the current traced method's metric name to
 * Grpc/io.grpc.stub.StreamObserver/ followed by the callback name, and that onError also records
 * the error with the agent.
 */
package com.zenbevex.agent.plugin.grpc101;

import static org.junit.Assert.assertEquals;

import com.tingyun.agent.proxy.AgentProxy;

import io.grpc.stub.StreamObserver;

import java.util.Collections;

import org.junit.Test;

public class StreamObserverTest {

    @Test
    public void callbacksNameTheirMetricAndOnErrorNoticesTheError() {
        AgentProxy.reset();
        // getTracedMethod returns the same object each time, so each assertion sees the latest
        // callback's name overwrite the previous one.
        StreamObserver<String> observer = new StreamObserver<String>();
        observer.onNext("hello");
        assertEquals("Grpc/io.grpc.stub.StreamObserver/onNext", AgentProxy.getAgent().getTracedMethod().metricName);
        RuntimeException error = new RuntimeException("boom");
        observer.onError(error);
        assertEquals("Grpc/io.grpc.stub.StreamObserver/onError", AgentProxy.getAgent().getTracedMethod().metricName);
        assertEquals(Collections.singletonList(error), AgentProxy.getAgent().errors);
        observer.onCompleted();
        assertEquals("Grpc/io.grpc.stub.StreamObserver/onCompleted", AgentProxy.getAgent().getTracedMethod().metricName);
    }
}
