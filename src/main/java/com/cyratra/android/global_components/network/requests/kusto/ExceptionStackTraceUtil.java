package com.cyratra.android.global_components.network.requests.kusto;

import java.util.ArrayList;
import java.util.Arrays;

public class ExceptionStackTraceUtil {

    /**
     * We filter the stack trace because all stack trace contains element "zygote" and it is a problem
     * because zygote spawns the process for the app to run.
     *
     * @param exception the throwable whose stack trace is processed
     * @return String that contains only the stack trace that relates to our app and not to the zygote
     */
    public static String getProcessedStackTrace(Throwable exception) {
        ArrayList<StackTraceElement> resultsArray = new ArrayList<>();
        for (StackTraceElement stackTraceElement : exception.getStackTrace()) {
            // Matching is case-insensitive on the frame's full text (class, method and file), so
            // any frame mentioning zygote is dropped; null frames are skipped too.
            if(stackTraceElement != null && !stackTraceElement.toString().toLowerCase().contains("zygote")) {
                resultsArray.add(stackTraceElement);
            }
        }
        // The output looks like "[a.B.c(B.java:12), a.D.e(D.java:3)]"; an empty or fully filtered
        // trace gives "[]".
        return Arrays.toString(resultsArray.toArray());
    }
}
