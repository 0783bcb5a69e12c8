// Stand-in for the monitoring agent's API (see README.md).
package com.tingyun.agent.proxy;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class Logger {

    public final List<String> warnings = new ArrayList<String>();

    /**
     * Fills each {} with the next argument, keeps the message and prints it to standard error.
     */
    public void warning(String format, Object... args) {
        String message = format;
        for (Object arg : args) {
            message = message.replaceFirst("\\{\\}", Matcher.quoteReplacement(String.valueOf(arg)));
        }
        warnings.add(message);
        System.err.println("WARNING " + message);
    }

    public void debug(String format, Object... args) {
    }
}
