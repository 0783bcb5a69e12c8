// Stand-in for the monitoring agent's API (see README.md).
package com.tingyun.agent.proxy;

import com.tingyun.api.agent.InHeaders;

import java.util.ArrayList;
import java.util.List;

public class Action {

    public String name;
    public Enum<?> priority;
    public boolean webAction;
    public InHeaders providedHeaders;
    public final List<TracedActivity> activities = new ArrayList<TracedActivity>();
    public final List<Token> tokens = new ArrayList<Token>();
    private final TransactionState transactionState = new TransactionState();

    /**
     * Names the action category/part/...; the last call wins whatever its priority.
     */
    public void setActionName(Enum<?> priority, boolean override, String category, String[] parts) {
        this.name = category + "/" + String.join("/", parts);
        this.priority = priority;
    }

    public void convertToWebAction() {
        webAction = true;
    }

    public TracedActivity createAndStartTracedActivity(String className, String methodName) {
        TracedActivity activity = new TracedActivity();
        activities.add(activity);
        return activity;
    }

    public TransactionState getTransactionState() {
        return transactionState;
    }

    public void provideHeaders(InHeaders headers) {
        providedHeaders = headers;
    }

    public Token getToken() {
        Token token = new Token();
        tokens.add(token);
        return token;
    }
}
