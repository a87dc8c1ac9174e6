// Stands in for the Lanrera app's own back-end server (not to be had here): part of a small
// in-memory replacement that answers the app's paths.
package com.lanrera.server;

import com.lanrera.server.Store.Link;
import com.lanrera.server.Store.Post;
import com.lanrera.server.Store.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The rules the server derives from stored activity, kept in one place: what "near",
 * "featured" and "hidden" mean, badges, reward points and referral codes.
 */
final class Rules {

    /** "Near" (explore, map, suggestions, nearby restaurants) means within this many km. */
    static final double RADIUS_KM = 50;
    /** A post with at least this many loves is featured. */
    static final int FEATURED_LOVES = 3;
    /** A post reported by this many users leaves every list (its reporters never see it again). */
    static final int HIDE_REPORTS = 3;
    /** Notifications come in pages of this size (the app sends no max). */
    static final int NOTIFICATION_PAGE = 50;

    /** Badge catalogue; a badge's id is its index + 1. */
    static final String[] BADGES = {"First Bite", "Regular", "Explorer", "Crowd Pleaser", "Chatterbox",
            "Socialite"};

    /** A badge a user holds: its id, the reason shown and the post that earned it, if any. */
    static final class Earned {
        final int id;
        final String reason;
        final Long post;

        Earned(int id, String reason, Long post) {
            this.id = id;
            this.reason = reason;
            this.post = post;
        }
    }

    private Rules() {
    }

    static boolean featured(Store s, Post p) {
        return Store.count(s.loves, p.uid) >= FEATURED_LOVES;
    }

    /**
     * Badges: 1 First Bite = a first published post; 2 Regular = 5 posts; 3 Explorer = posts at 3
     * different places (each earned by the post that reached it); 4 Crowd Pleaser = 10 loves
     * received; 5 Chatterbox = 10 comments written; 6 Socialite = 5 followers.
     */
    static List<Earned> badges(Store s, User u) {
        List<Earned> out = new ArrayList<>();
        List<Post> posts = s.publishedBy(u);
        if (!posts.isEmpty()) {
            Post first = posts.get(0);
            out.add(new Earned(1, "Posted your first dish: " + first.dish + " @ " + first.place.name, first.uid));
        }
        if (posts.size() >= 5) {
            out.add(new Earned(2, "Posted 5 dishes", posts.get(4).uid));
        }
        Set<Long> places = new HashSet<>();
        for (Post p : posts) {
            if (places.add(p.place.uid) && places.size() == 3) {
                out.add(new Earned(3, "Posted dishes at 3 different places", p.uid));
            }
        }
        if (lovesReceived(s, u) >= 10) {
            out.add(new Earned(4, "Your dishes got 10 loves", null));
        }
        if (Store.countBy(s.comments, u) >= 10) {
            out.add(new Earned(5, "Wrote 10 comments", null));
        }
        if (Store.count(s.userFollows, u.uid) >= 5) {
            out.add(new Earned(6, "5 foodies follow you", null));
        }
        return out;
    }

    /**
     * Reward points: 10 per published post, 2 per love and 1 per comment others gave the user's
     * posts, 5 per follower and 25 per user who signed up with the user's referral code.
     */
    static int rewardPoints(Store s, User u) {
        int points = 10 * s.publishedBy(u).size() + 5 * Store.count(s.userFollows, u.uid);
        points += 2 * lovesReceived(s, u) + commentsReceived(s, u);
        for (User other : s.users.values()) {
            if (other.referredBy != null && other.referredBy == u.uid) {
                points += 25;
            }
        }
        return points;
    }

    /** Referral code: the first four letters of the username (upper case, X-padded) + the uid. */
    static String referCode(User u) {
        String letters = (u.username.replaceAll("[^A-Za-z]", "") + "XXXX").substring(0, 4);
        return letters.toUpperCase(Locale.ROOT) + u.uid;
    }

    static User byReferCode(Store s, String code) {
        return code == null ? null : s.findUser(u -> referCode(u).equalsIgnoreCase(code.trim()));
    }

    static int lovesReceived(Store s, User u) {
        return received(s, s.loves, u);
    }

    static int commentsReceived(Store s, User u) {
        return received(s, s.comments, u);
    }

    private static int received(Store s, List<Link> list, User u) {
        int n = 0;
        for (Link l : list) {
            Post p = s.posts.get(l.target);
            if (p != null && p.user == u && l.user != u) {
                n++;
            }
        }
        return n;
    }
}
