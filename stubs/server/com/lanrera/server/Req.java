// Stands in for the Lanrera app's own back-end server (not to be had here): part of a small
// in-memory replacement that answers the app's paths.
package com.lanrera.server;

import com.lanrera.server.Store.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One request body. The app sends most values as strings ("12", "true", "null"), some as JSON
 * numbers, booleans or lists; the accessors coerce them.
 */
final class Req {

    static final String NO_TOKEN = "TOKEN DOES NOT EXIST";

    /** Ends a call with a FAILURE reply carrying the message. */
    static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message, null, false, false);
        }
    }

    private final Map<String, Object> body;
    private final Store store;

    Req(Map<String, Object> body, Store store) {
        this.body = body;
        this.store = store;
    }

    /** The value of the first key present, as text; null when absent or JSON null. */
    String str(String... keys) {
        for (String key : keys) {
            Object v = body.get(key);
            if (v != null) {
                return String.valueOf(v);
            }
        }
        return null;
    }

    /** Trimmed text, "" when absent. */
    String text(String... keys) {
        String v = str(keys);
        return v == null ? "" : v.trim();
    }

    long num(String key, long def) {
        Object v = body.get(key);
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        String t = text(key);
        if (t.isEmpty() || t.equals("null")) {
            return def;
        }
        try {
            return Long.parseLong(t);
        } catch (NumberFormatException e) {
            throw new Fail("Invalid " + key);
        }
    }

    Double dbl(String key) {
        Object v = body.get(key);
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        String t = text(key);
        if (t.isEmpty() || t.equals("null")) {
            return null;
        }
        try {
            return Double.parseDouble(t);
        } catch (NumberFormatException e) {
            throw new Fail("Invalid " + key);
        }
    }

    boolean bool(String key) {
        return Boolean.parseBoolean(text(key));
    }

    /** A JSON list, or a comma-separated string, under the first key present. */
    @SuppressWarnings("unchecked")
    List<Object> list(String... keys) {
        for (String key : keys) {
            Object v = body.get(key);
            if (v instanceof List) {
                return (List<Object>) v;
            }
            if (v != null && !String.valueOf(v).trim().isEmpty()) {
                return new ArrayList<Object>(Arrays.asList(String.valueOf(v).trim().split("\\s*,\\s*")));
            }
        }
        return Collections.emptyList();
    }

    /** A nested object of this body (e.g. one entry of a list) read the same way. */
    @SuppressWarnings("unchecked")
    Req nested(Object value) {
        if (!(value instanceof Map)) {
            throw new Fail("Invalid request");
        }
        return new Req((Map<String, Object>) value, store);
    }

    /** A {lat, lng} pair from two keys, or null when either is missing. */
    double[] at(String latKey, String lngKey) {
        Double lat = dbl(latKey);
        Double lng = dbl(lngKey);
        return lat == null || lng == null ? null : new double[] {lat, lng};
    }

    int offset() {
        return (int) Math.max(0, num("offset", 0));
    }

    int max(int def) {
        long m = num("max", def);
        return (int) (m <= 0 ? def : m);
    }

    /** The caller, or null for a guest (no token, null or "null"); an unknown token fails. */
    User viewer() {
        String token = text("token");
        if (token.isEmpty() || token.equals("null")) {
            return null;
        }
        User u = store.userByToken(token);
        if (u == null) {
            throw new Fail(NO_TOKEN);
        }
        return u;
    }

    /** The caller; a guest fails with its own message, an unknown token with TOKEN DOES NOT EXIST. */
    User user() {
        User u = viewer();
        if (u == null) {
            throw new Fail("Sign in to do this");
        }
        return u;
    }

    /** The user named by "uid", or the caller when uid is absent or "null". */
    User target(User viewer) {
        long uid = num("uid", -1);
        User u = uid < 0 ? viewer : store.users.get(uid);
        if (u == null) {
            throw new Fail("User does not exist");
        }
        return u;
    }

    /** The post named by the first key present; only its owner sees a draft. */
    Store.Post post(User viewer, String... keys) {
        String id = str(keys);
        Store.Post p = null;
        try {
            p = id == null ? null : store.posts.get(Long.parseLong(id.trim()));
        } catch (NumberFormatException ignored) {
            // an unparseable id names no post
        }
        if (p == null || !p.published() && p.user != viewer) {
            throw new Fail("Post does not exist");
        }
        return p;
    }

    /** The place named by "placeId". */
    Store.Place place() {
        Store.Place p = store.places.get(num("placeId", -1));
        if (p == null) {
            throw new Fail("Place does not exist");
        }
        return p;
    }

    /** One page of a list: offset rows skipped, at most max kept. */
    <T> List<T> page(List<T> list, int defMax) {
        int from = Math.min(offset(), list.size());
        return new ArrayList<T>(list.subList(from, (int) Math.min(list.size(), (long) from + max(defMax))));
    }
}
