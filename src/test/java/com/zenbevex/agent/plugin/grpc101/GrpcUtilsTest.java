/*
 * Pins down the GrpcUtils helpers. These are URL building with percent-encoded slashes and port 80
 * left out, splitting on $Processor$, the thrift setting, and reflective method and field lookup
 * on a small Base and Child pair.
 */
package com.zenbevex.agent.plugin.grpc101;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tingyun.agent.proxy.AgentProxy;

import org.junit.Test;

public class GrpcUtilsTest {

    /**
     * Base supplies one field and two methods, so lookups can tell what Child declares itself from
     * what it only inherits.
     */
    static class Base {
        String inherited = "base";

        void shared() {
        }

        void baseOnly() {
        }
    }

    static class Child extends Base {
        String own = "child";

        @Override
        void shared() {
        }
    }

    @Test
    public void buildUrlLeavesOutPort80() {
        // Each slash becomes %2F. Port 80 is dropped, so host h with port 80 gives just h.
        assertEquals("grpc:%2F%2Fh:50051%2Fpkg.Svc%2FM", GrpcUtils.buildUrl("grpc", "h", 50051, "pkg.Svc/M"));
        assertEquals("grpc:%2F%2Fh%2Fpkg.Svc%2FM", GrpcUtils.buildUrl("grpc", "h", 80, "pkg.Svc/M"));
    }

    @Test
    public void splitProcessorNameSplitsOnlyProcessorNames() {
        // Only the $Processor$ separator splits the name. A plain inner-class $ keeps the name
        // whole.
        assertArrayEquals(new String[]{"A", "B"}, GrpcUtils.splitProcessorName("A$Processor$B"));
        assertArrayEquals(new String[]{"A$B"}, GrpcUtils.splitProcessorName("A$B"));
    }

    @Test
    public void thriftIsEnabledOnlyWhenTheSettingIsTrue() {
        AgentProxy.reset();
        // A setting that was never set reads as null and must count as off.
        assertFalse(GrpcUtils.isThriftEnabled());
        AgentProxy.getAgent().getConfig().setValue("nbs.transaction_tracer.thrift", true);
        assertTrue(GrpcUtils.isThriftEnabled());
    }

    @Test
    public void findMethodSearchesSubclassFirstAndNeverObject() {
        Child child = new Child();
        assertEquals(Child.class, GrpcUtils.findMethod(child, "shared").getDeclaringClass());
        assertEquals(Base.class, GrpcUtils.findMethod(child, "baseOnly").getDeclaringClass());
        // hashCode is found only on Object, where the search stops, so the result is null.
        assertNull(GrpcUtils.findMethod(child, "hashCode"));
    }

    @Test
    public void fieldsAreReadOnlyFromTheObjectsOwnClass() {
        Child child = new Child();
        assertTrue(GrpcUtils.hasField(child, "own"));
        assertEquals("child", GrpcUtils.getFieldValue(child, "own"));
        // The field exists on Base, but only fields Child declares itself are visible.
        assertFalse(GrpcUtils.hasField(child, "inherited"));
        assertNull(GrpcUtils.getFieldValue(child, "inherited"));
    }
}
