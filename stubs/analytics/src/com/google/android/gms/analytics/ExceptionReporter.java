/*
 * Plain stand-in for Google Analytics (com.google.android.gms.analytics), which is not served here.
 * Nothing is sent anywhere: a sent hit is only logged with android.util.Log.
 * Only the members LynxApp calls are present.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Reports an uncaught exception as a fatal exception hit through the tracker, then hands it on to
 * the wrapped handler.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler originalHandler;
    private ExceptionParser exceptionParser;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler originalHandler, Context context) {
        this.tracker = tracker;
        this.originalHandler = originalHandler;
    }

    public ExceptionParser getExceptionParser() {
        return exceptionParser;
    }

    public void setExceptionParser(ExceptionParser exceptionParser) {
        this.exceptionParser = exceptionParser;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        String threadName = t != null ? t.getName() : null;
        String description = exceptionParser != null
                ? exceptionParser.getDescription(threadName, e)
                : e + " (@" + threadName + ")";
        tracker.send(new HitBuilders.ExceptionBuilder()
                .setDescription(description)
                .setFatal(true)
                .build());
        if (originalHandler != null) {
            originalHandler.uncaughtException(t, e);
        }
    }
}
