// Stand-in for Google Analytics for Android (com.google.android.gms:play-services-analytics), which
// is not served here (play-services-analytics-impl is missing from the package registry).
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

    /**
     * Both arguments are ignored, and the top frame of the innermost cause is always used; the
     * real parser uses the packages to pick the app's own frame.
     */
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    /** "<exception class> (@<class>:<method>:<line>) {<thread>}", from the innermost cause. */
    public String getDescription(String threadName, Throwable throwable) {
        Throwable cause = throwable;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        StringBuilder description = new StringBuilder(cause.getClass().getSimpleName());
        StackTraceElement[] trace = cause.getStackTrace();
        if (trace != null && trace.length > 0) {
            StackTraceElement top = trace[0];
            description.append(" (@").append(top.getClassName()).append(':')
                    .append(top.getMethodName()).append(':').append(top.getLineNumber()).append(')');
        }
        if (threadName != null) {
            description.append(" {").append(threadName).append('}');
        }
        return description.toString();
    }
}
