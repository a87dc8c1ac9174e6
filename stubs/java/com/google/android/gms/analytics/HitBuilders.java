// Stand-in for Google Play services (not served here): builds analytics hits as parameter maps.
package com.google.android.gms.analytics;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder> {
        private static final String[][] CAMPAIGN = {{"utm_campaign", "&cn"}, {"utm_source", "&cs"},
                {"utm_medium", "&cm"}, {"utm_term", "&ck"}, {"utm_content", "&cc"}, {"gclid", "&gclid"}};
        private final Map<String, String> params = new HashMap<>();

        /**
         * In this stub set is protected, so only the builder subclasses can add parameters; in
         * Google Analytics, HitBuilder.set is public, so callers can add any parameter directly.
         */
        @SuppressWarnings("unchecked")
        protected T set(String name, String value) {
            params.put(name, value);
            return (T) this;
        }

        /** Copies the utm_* and gclid parameters of a campaign URL or referrer query into the hit. */
        @SuppressWarnings("unchecked")
        public T setCampaignParamsFromUrl(String url) {
            Uri uri = Uri.parse(url.contains("?") ? url : "?" + url);
            for (String[] p : CAMPAIGN) {
                String value = uri.getQueryParameter(p[0]);
                if (value != null) {
                    params.put(p[1], value);
                }
            }
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }

        public EventBuilder setValue(long value) {
            return set("&ev", Long.toString(value));
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            set("&t", "screenview");
        }
    }
}
