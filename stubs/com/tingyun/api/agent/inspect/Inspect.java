// Stand-in for the monitoring agent's API (see README.md).
package com.tingyun.api.agent.inspect;

public @interface Inspect {

    MatchType type();

    String originalName() default "";
}
