package com.zenbevex.agent.plugin.grpc101;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tingyun.agent.proxy.Action;
import com.tingyun.agent.proxy.AgentProxy;
import com.tingyun.agent.proxy.Token;
import com.tingyun.api.agent.ActionNamePriority;

import io.grpc.Metadata;
import io.grpc.Status;
import io.grpc.tingyun.BindableService_Inspect;
import io.grpc.tingyun.ServerCallHandler_Inspect;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

public class ServerCallTracingTest {

    private Action action;

    @Before
    public void freshAgent() {
        AgentProxy.reset();
        action = AgentProxy.getAgent().getAction();
    }

    /**
     * Every call uses pkg.Svc/M, so the expected action name is Grpc/pkg.Svc/M.
     */
    private AgentPart.Call startCall(Metadata headers) {
        AgentPart.Call call = new AgentPart.Call("pkg.Svc/M");
        new ServerCallHandler_Inspect<InputStream, InputStream>().startCall(call, headers);
        return call;
    }

    @Test
    public void callWithUuidIsNamedAndEchoesItsUuidOnClose() {
        Metadata headers = new Metadata();
        // Writes the UUID as a client would, so the handler reads it as an incoming request
        // header.
        new MetadataOutHeaders(headers).setHeader("--X-TingYun-UUID--", "abc");
        AgentPart.Call call = startCall(headers);
        assertEquals("Grpc/pkg.Svc/M", action.name);
        assertEquals(ActionNamePriority.FRAMEWORK_LOW, action.priority);
        assertTrue(action.webAction);
        assertEquals("abc", action.providedHeaders.getHeader("--X-TingYun-UUID--"));
        // startCall kept on the call the token it took from the action.
        Token token = call.token;
        assertSame(action.tokens.get(0), token);

        Metadata trailers = new Metadata();
        call.close(Status.OK, trailers);
        assertEquals("abc", new MetadataInHeaders(trailers).getHeader("--X-TingYun-UUID--"));
        assertNotNull(action.getTransactionState().responseHeaders);
        assertTrue(token.linked && token.expired);
        assertNull(call.token);

        // A second close finds no token on the call and must write nothing.
        Metadata second = new Metadata();
        call.close(Status.OK, second);
        assertEquals(0, second.headerCount());
    }

    @Test
    public void callWithoutUuidHandsOnNoHeadersAndWritesNone() {
        AgentPart.Call call = startCall(new Metadata());
        Metadata trailers = new Metadata();
        call.close(Status.OK, trailers);
        // Without a UUID, no request headers are provided and no response headers are processed.
        assertNull(action.providedHeaders);
        assertNull(action.getTransactionState().responseHeaders);
        assertEquals(0, trailers.headerCount());
    }

    @Test
    public void bindServiceInstrumentsEachDeclaredMethod() {
        // Declares sayHello and overrides toString. bindService, which is declared on
        // BindableService_Inspect, must not appear in the result.
        class Greeter extends BindableService_Inspect {
            void sayHello() {
            }

            @Override
            public String toString() {
                return "Greeter";
            }
        }
        new Greeter().bindService();
        TreeSet<String> names = new TreeSet<String>();
        for (Method method : AgentProxy.instrumentation.methods) {
            names.add(method.getName());
        }
        // The TreeSet makes the check independent of the order in which reflection lists the
        // methods.
        assertEquals(new TreeSet<String>(Arrays.asList("sayHello", "toString")), names);
    }
}
