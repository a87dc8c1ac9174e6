// Stands in for the Lanrera app's own back-end server (not to be had here): part of a small
// in-memory replacement that answers the app's paths.
package com.lanrera.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * The in-memory data: users, sessions, places, posts (a dish at a place), the links between
 * them (follows, loves, comments, shares, reports, recommendations) and stored images. Callers
 * hold the store's lock (the server serialises every request on it).
 */
final class Store {

    /** An account. password holds a SHA-256 hex digest, null for social accounts without one. */
    static final class User {
        long uid;
        String username;
        String email;
        String password;
        String registrationType;
        String oathId;
        String firstName;
        String lastName;
        String gender;
        String dob;
        String location;
        /** A stored image name, or an outside URL (Google photo). */
        String image;
        String gcmKey;
        String appVersion;
        String deviceType;
        String osVersion;
        Double latitude;
        Double longitude;
        Long referredBy;
        long created;
        /** How many "shake" picks this user has had (rotates through popular dishes). */
        int shakes;
        final Map<String, Boolean> settings = new HashMap<>();
    }

    /** A restaurant. */
    static final class Place {
        long uid;
        String name;
        String address1 = "";
        String phone;
        String googlePlaceId;
        double latitude;
        double longitude;
        long created;
    }

    /** A post: its photo may come before or after its details; published when it has both. */
    static final class Post {
        long uid;
        long imageUid;
        User user;
        Place place;
        String dish;
        String description;
        String min = "0";
        String max = "0";
        String imeiToken;
        String image;
        long created;
        long updated;
        long published;
        long views;

        boolean published() {
            return place != null && dish != null && image != null;
        }
    }

    /** A user's act on a target (user, place or post uid) at a time, with optional text. */
    static final class Link {
        final User user;
        final long target;
        final long date;
        final String text;
        final User to;

        Link(User user, long target, long date, String text, User to) {
            this.user = user;
            this.target = target;
            this.date = date;
            this.text = text;
            this.to = to;
        }
    }

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<Long, Place> places = new LinkedHashMap<>();
    final Map<Long, Post> posts = new LinkedHashMap<>();
    final Map<String, String> dishes = new LinkedHashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    final List<Link> userFollows = new ArrayList<>();
    final List<Link> placeFollows = new ArrayList<>();
    final List<Link> loves = new ArrayList<>();
    final List<Link> comments = new ArrayList<>();
    final List<Link> shares = new ArrayList<>();
    final List<Link> reports = new ArrayList<>();
    final List<Link> recommends = new ArrayList<>();
    final List<Link> feedbacks = new ArrayList<>();
    /** Mails the server would send, as {address, text}. */
    final List<String[]> mails = new ArrayList<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final List<String> resetTokens = new ArrayList<>();
    private final Map<String, Long> sequences = new HashMap<>();
    private long lastTime;

    long next(String kind) {
        return sequences.merge(kind, 1L, Long::sum);
    }

    /** Epoch millis, strictly increasing, so a time also names one record. */
    long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    // ---- accounts -----------------------------------------------------------------------

    User newUser(String username, String email, String password, String type) {
        User u = new User();
        u.uid = next("user");
        u.username = username;
        u.email = email;
        u.password = password == null || password.isEmpty() ? null : hash(password);
        u.registrationType = type;
        u.created = now();
        users.put(u.uid, u);
        return u;
    }

    String issueToken(User u, boolean reset) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.uid);
        if (reset) {
            resetTokens.add(token);
        }
        return token;
    }

    boolean isResetToken(String token) {
        return resetTokens.contains(token);
    }

    User userByToken(String token) {
        Long uid = tokens.get(token);
        return uid == null ? null : users.get(uid);
    }

    User byUsername(String name) {
        return findUser(u -> u.username.equalsIgnoreCase(name));
    }

    User byEmail(String email) {
        return findUser(u -> u.email != null && u.email.equalsIgnoreCase(email));
    }

    User findUser(Predicate<User> test) {
        for (User u : users.values()) {
            if (test.test(u)) {
                return u;
            }
        }
        return null;
    }

    static String hash(String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- links --------------------------------------------------------------------------

    /** Adds or removes user's link to target in list (at most one per pair). */
    void toggle(List<Link> list, User user, long target, boolean on) {
        list.removeIf(l -> l.user == user && l.target == target);
        if (on) {
            list.add(new Link(user, target, now(), null, null));
        }
    }

    static boolean has(List<Link> list, User user, long target) {
        for (Link l : list) {
            if (l.user == user && l.target == target) {
                return true;
            }
        }
        return false;
    }

    static int count(List<Link> list, long target) {
        int n = 0;
        for (Link l : list) {
            if (l.target == target) {
                n++;
            }
        }
        return n;
    }

    static int countBy(List<Link> list, User user) {
        int n = 0;
        for (Link l : list) {
            if (l.user == user) {
                n++;
            }
        }
        return n;
    }

    /** Links of list whose target is the given uid, newest first. */
    static List<Link> to(List<Link> list, long target) {
        List<Link> out = new ArrayList<>();
        for (Link l : list) {
            if (l.target == target) {
                out.add(0, l);
            }
        }
        return out;
    }

    /** Links of list made by user, newest first. */
    static List<Link> by(List<Link> list, User user) {
        List<Link> out = new ArrayList<>();
        for (Link l : list) {
            if (l.user == user) {
                out.add(0, l);
            }
        }
        return out;
    }

    boolean follows(User a, User b) {
        return a != null && has(userFollows, a, b.uid);
    }

    // ---- posts --------------------------------------------------------------------------

    /**
     * Whether a post shows in lists for the viewer: it is published, fewer than
     * Rules.HIDE_REPORTS users reported it, and the viewer did not report it.
     */
    boolean listed(Post p, User viewer) {
        return p.published() && count(reports, p.uid) < Rules.HIDE_REPORTS
                && (viewer == null || !has(reports, viewer, p.uid));
    }

    /** Posts passing the test and listed for the viewer, newest published first. */
    List<Post> listed(User viewer, Predicate<Post> test) {
        List<Post> out = new ArrayList<>();
        for (Post p : posts.values()) {
            if (listed(p, viewer) && test.test(p)) {
                out.add(p);
            }
        }
        out.sort(Comparator.comparingLong((Post p) -> p.published).reversed());
        return out;
    }

    /** A user's published posts, oldest first. */
    List<Post> publishedBy(User u) {
        List<Post> out = new ArrayList<>();
        for (Post p : posts.values()) {
            if (p.user == u && p.published()) {
                out.add(p);
            }
        }
        out.sort(Comparator.comparingLong(p -> p.published));
        return out;
    }

    int drafts(User u) {
        int n = 0;
        for (Post p : posts.values()) {
            if (p.user == u && !p.published()) {
                n++;
            }
        }
        return n;
    }

    /** Fills a post's details; it becomes published (dated now) once it also has its photo. */
    void details(Post p, Place place, String dish, String description, String min, String max) {
        p.place = place;
        p.dish = dishes.computeIfAbsent(dish.toLowerCase(Locale.ROOT), k -> dish);
        p.description = description;
        p.min = min.isEmpty() ? "0" : min;
        p.max = max.isEmpty() ? "0" : max;
        touch(p);
    }

    /** Marks a post changed; the first time it has both photo and details it is published now. */
    void touch(Post p) {
        p.updated = now();
        if (p.published() && p.published == 0) {
            p.published = p.updated;
        }
    }

    Post findPost(Predicate<Post> test) {
        for (Post p : posts.values()) {
            if (test.test(p)) {
                return p;
            }
        }
        return null;
    }

    /** Removes a post with everything that points at it. */
    void delete(Post p) {
        posts.remove(p.uid);
        images.remove(p.image);
        for (List<Link> list : Arrays.asList(loves, comments, shares, reports, recommends)) {
            list.removeIf(l -> l.target == p.uid);
        }
    }

    // ---- images and geometry ------------------------------------------------------------

    /** Stores image bytes under a new name "<millis>_<owner>_<kind>" and returns the name. */
    String saveImage(String kind, long owner, byte[] bytes) {
        String name = now() + "_" + owner + "_" + kind;
        images.put(name, bytes);
        return name;
    }

    /** Base64 with or without padding, line breaks or a data: prefix; null if it is not. */
    static byte[] decode(String base64) {
        if (base64 == null) {
            return null;
        }
        String s = base64.substring(base64.indexOf(',') + 1).replace('-', '+').replace('_', '/')
                .replaceAll("[^A-Za-z0-9+/]", "");
        try {
            byte[] bytes = Base64.getDecoder().decode(s);
            return bytes.length == 0 ? null : bytes;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Great-circle distance in km (haversine). */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double km(double[] from, Place p) {
        return km(from[0], from[1], p.latitude, p.longitude);
    }

    /** Places within radius km of from (all when from is null), nearest first. */
    List<Place> placesNear(double[] from, double radius) {
        List<Place> out = new ArrayList<>();
        for (Place p : places.values()) {
            if (from == null || km(from, p) <= radius) {
                out.add(p);
            }
        }
        if (from != null) {
            out.sort(Comparator.comparingDouble(p -> km(from, p)));
        }
        return out;
    }
}
