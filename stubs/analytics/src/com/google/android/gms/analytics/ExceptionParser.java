/*
 * Plain stand-in for Google Analytics (com.google.android.gms.analytics), which is not served here.
 * Nothing is sent anywhere: a sent hit is only logged with android.util.Log.
 * Only the members LynxApp calls are present.
 */
package com.google.android.gms.analytics;

public interface ExceptionParser {

    String getDescription(String threadName, Throwable t);
}
