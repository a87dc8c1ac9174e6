// Stands in for the Lanrera app's own back-end server (not to be had here): part of a small
// in-memory replacement that answers the app's paths.
package com.lanrera.server;

import java.util.LinkedHashMap;

/**
 * A JSON object under construction. Null values are left out, so a reply carries only the
 * properties that have a value (the app's Jackson rejects unknown ones, and absent is safest).
 */
final class Obj extends LinkedHashMap<String, Object> {

    /** Builds an object from alternating keys and values. */
    static Obj of(Object... keysAndValues) {
        Obj o = new Obj();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.with((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    /** The envelope {status: "SUCCESS", message}. */
    static Obj ok(String message) {
        return of("status", "SUCCESS", "message", message);
    }

    /** The envelope {status: "FAILURE", message}. */
    static Obj fail(String message) {
        return of("status", "FAILURE", "message", message);
    }

    Obj with(String key, Object value) {
        if (value != null) {
            put(key, value);
        }
        return this;
    }

    long num(String key) {
        return ((Number) get(key)).longValue();
    }
}
