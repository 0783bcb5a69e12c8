package com.zenbevex.agent.plugin.grpc101;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tingyun.agent.proxy.AgentProxy;
import com.tingyun.agent.proxy.TracedActivity;

import io.grpc.Metadata;
import io.grpc.Status;
import io.grpc.internal.ClientStreamListener;
import io.grpc.tingyun.ClientStream_Inspect;
import io.netty.channel.Channel;
import io.netty.channel.embedded.EmbeddedChannel;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class ClientCallTracingTest {

    /**
     * Holds another listener in a field named realListener. The second test expects it to be
     * traced as the same stream as the listener it wraps.
     */
    static class Wrapper extends AgentPart.Listener {
        final ClientStreamListener realListener;

        Wrapper(ClientStreamListener realListener) {
            this.realListener = realListener;
        }
    }

    @Before
    public void freshAgent() {
        AgentProxy.reset();
    }

    @Test
    public void callIsReportedAsExternalAndFinishedByTrailersWithItsUuid() throws Exception {
        // Port 0 picks a free port, and a backlog of 1 suffices for the single connection. The
        // expected URL carries that port, for example grpc:%2F%2Flocalhost:50051%2Fpkg.Svc%2FM for
        // port 50051.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Metadata headers = new Metadata();
            AgentPart.Listener listener = new AgentPart.Listener();
            Channel channel = AgentPart.connect(server);
            AgentPart.clientStream(channel, "pkg.Svc/M", headers).start(listener);
            TracedActivity activity = AgentProxy.getAgent().getAction().activities.get(0);
            assertEquals("grpc:%2F%2Flocalhost:" + server.getLocalPort() + "%2Fpkg.Svc%2FM", activity.getTracedMethod().external.uri);
            // start wrote the UUID into the same Metadata object passed as headers, so reading it
            // back here shows the header was set.
            String uuid = new MetadataInHeaders(headers).getHeader("--X-TingYun-UUID--");
            assertSame(StreamContext.getByListener(listener), StreamContext.getByUuid(uuid));

            // The request headers double as trailers. Afterwards the context must be gone under
            // both the listener and the UUID.
            listener.closed(Status.OK, headers);
            assertTrue(activity.finished);
            assertNull(StreamContext.getByUuid(uuid));
            assertNull(StreamContext.getByListener(listener));
            channel.close().sync();
        }
    }

    @Test
    public void wrappedListenerSharesOneActivityThatClosingWithoutUuidFinishes() throws Exception {
        AgentPart.Listener listener = new AgentPart.Listener();
        Wrapper wrapper = new Wrapper(listener);
        // Starts through the generic stream hook for the listener and then for its wrapper, and
        // then once through the Netty hook. All three must add up to one activity.
        new ClientStream_Inspect().start(listener);
        new ClientStream_Inspect().start(wrapper);
        AgentPart.clientStream(new EmbeddedChannel(), "pkg.Svc/M", new Metadata()).start(wrapper);
        List<TracedActivity> activities = AgentProxy.getAgent().getAction().activities;
        assertEquals(1, activities.size());
        // An EmbeddedChannel has no socket address, so the host part of the URL is unknownHost.
        assertEquals("grpc:%2F%2FunknownHost%2Fpkg.Svc%2FM", activities.get(0).getTracedMethod().external.uri);
        assertSame(activities.get(0), StreamContext.getByListener(listener).getActivity());

        // These trailers carry no UUID, yet the activity must still finish, and exactly one
        // warning is expected over the whole test.
        listener.closed(Status.UNAVAILABLE, new Metadata());
        assertTrue(activities.get(0).finished);
        assertNull(StreamContext.getByListener(listener));
        assertEquals(1, AgentProxy.getAgent().getLogger().warnings.size());
    }

    @Test
    public void racingEnsureActivityStartsOneActivity() throws Exception {
        AgentPart.Listener listener = new AgentPart.Listener();
        // Creates the context up front, so both threads reach the same one.
        StreamContext.getOrCreate(listener);
        Thread[] threads = new Thread[2];
        // Each thread starts while the test holds the listener's monitor and is only passed once
        // it shows BLOCKED. Both are therefore parked when the block ends, and they then run
        // ensureActivity against each other.
        synchronized (listener) {
            for (int i = 0; i < threads.length; i++) {
                threads[i] = new Thread(() -> ClientCallTracer.ensureActivity(this, listener));
                threads[i].start();
                while (threads[i].getState() != Thread.State.BLOCKED) {
                    Thread.yield();
                }
            }
        }
        for (Thread thread : threads) {
            thread.join();
        }
        // Two calls must still yield a single activity.
        assertEquals(1, AgentProxy.getAgent().getAction().activities.size());
    }
}
