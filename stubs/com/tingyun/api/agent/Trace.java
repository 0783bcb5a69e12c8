// Stand-in for the monitoring agent's API (see README.md).
package com.tingyun.api.agent;

public @interface Trace {

    boolean async() default false;
}
