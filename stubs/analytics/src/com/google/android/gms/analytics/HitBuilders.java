/*
 * Plain stand-in for Google Analytics (com.google.android.gms.analytics), which is not served here.
 * Nothing is sent anywhere: a sent hit is only logged with android.util.Log.
 * Only the members LynxApp calls are present.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ExceptionBuilder {

        private final Map<String, String> params = new HashMap<String, String>();

        public ExceptionBuilder() {
            params.put("&t", "exception");
        }

        public ExceptionBuilder setDescription(String description) {
            params.put("&exd", description);
            return this;
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            params.put("&exf", fatal ? "1" : "0");
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }
}
