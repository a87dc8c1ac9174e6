// Stands in for the Lanrera app's own back-end server (not to be had here): part of a small
// in-memory replacement that answers the app's paths.
package com.lanrera.server;

import com.lanrera.server.Req.Fail;
import com.lanrera.server.Store.Link;
import com.lanrera.server.Store.Place;
import com.lanrera.server.Store.Post;
import com.lanrera.server.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Following people, people lists, badges, rewards, referral codes, notifications and the feed. */
final class SocialApi extends Api {

    SocialApi(LanreraServer server) {
        super(server);
        route("user/followUser", this::followUser);
        route("user/followUpUser", this::followFriends);
        route("user/getFollowers", this::followers);
        route("user/getFollowings", this::followings);
        route("user/getSuggestedUsers", this::suggested);
        route("user/searchUsers", this::search);
        route("user/getReferCode", r ->
                Obj.ok("Your referral code is " + Rules.referCode(r.user())).with("object", new Obj()));
        route("user/getRewardPoints", r ->
                Obj.ok("Reward points").with("object", Obj.of("rewardPoints", Rules.rewardPoints(s, r.user()))));
        route("user/getBadges", this::badges);
        route("user/getNotifications", this::notifications);
        route("user/feedFollowing", this::feed);
    }

    /** Body {token, userList: [{userId, followingValue}]}: follow (true) or unfollow (false). */
    private Obj followUser(Req r) {
        User me = r.user();
        List<User> targets = new ArrayList<>();
        List<Boolean> values = new ArrayList<>();
        for (Object o : r.list("userList", "followUserList")) {
            Req entry = r.nested(o);
            User t = s.users.get(entry.num("userId", -1));
            if (t == null) {
                throw new Fail("User does not exist");
            }
            if (t == me) {
                throw new Fail("You cannot follow yourself");
            }
            targets.add(t);
            values.add(entry.bool("followingValue"));
        }
        if (targets.isEmpty()) {
            throw new Fail("No user given");
        }
        String message = null;
        for (int i = 0; i < targets.size(); i++) {
            s.toggle(s.userFollows, me, targets.get(i).uid, values.get(i));
            message = (values.get(i) ? "You are now following " : "You have unfollowed ")
                    + targets.get(i).username;
        }
        return Obj.ok(message);
    }

    /** Body {email, oathIds}: the user with that e-mail follows the registered friends with those social ids. */
    private Obj followFriends(Req r) {
        User me = s.byEmail(r.text("email"));
        if (me == null) {
            throw new Fail("User does not exist");
        }
        int n = 0;
        for (Object id : r.list("oathIds", "userOathIds")) {
            User friend = s.findUser(x -> x != me && String.valueOf(id).equals(x.oathId));
            if (friend != null && !s.follows(me, friend)) {
                s.toggle(s.userFollows, me, friend.uid, true);
                n++;
            }
        }
        return Obj.ok("You are now following " + n + " friends");
    }

    /** A user with post and follower counts (model.FollowerUser / model.FollowingUser). */
    private Obj counted(User u) {
        return user(u).with("dishPlacesesCount", s.publishedBy(u).size())
                .with("userFollowersCount", Store.count(s.userFollows, u.uid));
    }

    /** model.SuggestedUser (counts as numeric strings). */
    private Obj suggestedUser(User u, User viewer) {
        return Obj.of("uid", u.uid, "username", u.username, "posts", String.valueOf(s.publishedBy(u).size()),
                "followers", String.valueOf(Store.count(s.userFollows, u.uid)),
                "isFollowingFlag", s.follows(viewer, u), "userImages", userImages(u));
    }

    private Obj followers(Req r) {
        User viewer = r.viewer();
        User u = r.target(viewer);
        List<Obj> out = new ArrayList<>();
        for (Link l : r.page(Store.to(s.userFollows, u.uid), 10)) {
            out.add(Obj.of("user", counted(l.user), "followingStatus", s.follows(viewer, l.user)));
        }
        return Obj.ok("Followers").with("object", out);
    }

    private Obj followings(Req r) {
        User viewer = r.viewer();
        User u = r.target(viewer);
        List<Obj> out = new ArrayList<>();
        for (Link l : r.page(Store.by(s.userFollows, u), 20)) {
            User f = s.users.get(l.target);
            out.add(counted(f).with("isFollowing", s.follows(viewer, f)));
        }
        return Obj.ok("Followings").with("object", out)
                .with("followingResturantCount", Store.countBy(s.placeFollows, u))
                .with("followingUserCount", Store.countBy(s.userFollows, u));
    }

    /**
     * People the caller does not follow yet, most followed (then most posts) first;
     * queryType "featured" keeps those with a post near latitude/longitude.
     */
    private Obj suggested(Req r) {
        User viewer = r.viewer();
        double[] at = r.at("latitude", "longitude");
        boolean featured = r.text("queryType").equalsIgnoreCase("featured");
        List<User> list = new ArrayList<>();
        for (User u : s.users.values()) {
            boolean near = at != null && !s.listed(viewer, p -> p.user == u
                    && Store.km(at, p.place) <= Rules.RADIUS_KM).isEmpty();
            if (u != viewer && !s.follows(viewer, u) && (!featured || near)) {
                list.add(u);
            }
        }
        list.sort(Comparator.comparingInt((User u) -> -Store.count(s.userFollows, u.uid))
                .thenComparingInt(u -> -s.publishedBy(u).size()).thenComparingLong(u -> u.uid));
        List<Obj> out = new ArrayList<>();
        for (User u : r.page(list, 30)) {
            out.add(suggestedUser(u, viewer));
        }
        return Obj.ok("Suggested users").with("object", out);
    }

    /** People whose username or name contains "name"; names starting with it first. */
    private Obj search(Req r) {
        User viewer = r.viewer();
        String q = r.text("name").toLowerCase(Locale.ROOT);
        List<User> list = new ArrayList<>();
        for (User u : s.users.values()) {
            String names = (u.username + " " + u.firstName + " " + u.lastName).toLowerCase(Locale.ROOT);
            if (!q.isEmpty() && u != viewer && names.contains(q)) {
                list.add(u);
            }
        }
        list.sort(Comparator.comparing((User u) -> !u.username.toLowerCase(Locale.ROOT).startsWith(q))
                .thenComparing(u -> u.username.toLowerCase(Locale.ROOT)));
        List<Obj> out = new ArrayList<>();
        for (User u : list) {
            out.add(suggestedUser(u, viewer));
        }
        return Obj.ok("Users found").with("object", out);
    }

    /** Body {token, uid, dishPlaceId?}: the user's badges, or only those that post earned. */
    private Obj badges(Req r) {
        User viewer = r.viewer();
        User u = r.target(viewer);
        long post = r.num("dishPlaceId", -1);
        List<Obj> out = new ArrayList<>();
        for (Rules.Earned e : Rules.badges(s, u)) {
            if (post < 0 || e.post != null && e.post == post) {
                out.add(Obj.of("id", e.id, "badgeName", Rules.BADGES[e.id - 1],
                        "url", imageUrl("badge/" + e.id + ".png"), "reason", e.reason));
            }
        }
        return Obj.ok("Badges").with("object", out);
    }

    private static String label(Post p) {
        return p.dish + " @ " + p.place.name;
    }

    /** The published post a link points at when it is the user's and the link is someone else's. */
    private Post mine(Link l, User me) {
        Post p = s.posts.get(l.target);
        return p != null && p.published() && p.user == me && l.user != me ? p : null;
    }

    private static Obj message(String type, Link l, long target, String text) {
        return Obj.of("id", type + "-" + l.date, "created_on", l.date, "activity_type", type,
                "target_id", String.valueOf(target), "message", text);
    }

    /** model.Message list of what others did to the caller and the caller's posts, newest first. */
    private Obj notifications(Req r) {
        User me = r.user();
        List<Obj> out = new ArrayList<>();
        for (Link l : Store.to(s.userFollows, me.uid)) {
            out.add(message("following", l, l.user.uid, l.user.username + " started following you"));
        }
        for (Link l : s.loves) {
            Post p = mine(l, me);
            if (p != null) {
                out.add(message("love", l, p.uid, l.user.username + " loved your " + label(p)));
            }
        }
        for (Link l : s.comments) {
            Post p = mine(l, me);
            if (p != null) {
                out.add(message("comment", l, p.uid,
                        l.user.username + " commented on your " + label(p) + ": " + l.text));
            }
        }
        for (Link l : s.recommends) {
            if (l.to == me) {
                Post p = s.posts.get(l.target);
                out.add(message("recommend", l, p.uid, l.user.username + " recommended " + label(p) + " to you"));
            }
        }
        return Obj.ok("Notifications")
                .with("object", r.page(newestFirst(out, "created_on"), Rules.NOTIFICATION_PAGE));
    }

    /** model.Accordian. */
    private Obj event(String type, User actor, long date, Obj object1) {
        return Obj.of("eventType", type, "lastUpdated", date, "object1", object1, "user", user(actor));
    }

    /** What the people the caller follows did, newest first. */
    private Obj feed(Req r) {
        User me = r.user();
        Set<User> followed = new HashSet<>();
        for (Link l : Store.by(s.userFollows, me)) {
            followed.add(s.users.get(l.target));
        }
        List<Obj> out = new ArrayList<>();
        for (Post p : s.listed(me, p -> followed.contains(p.user))) {
            out.add(event("POST_DISH", p.user, p.published, Obj.of("dishPlaces", post(p, null), "uid", p.uid)));
        }
        for (Link l : s.loves) {
            Post p = s.posts.get(l.target);
            if (followed.contains(l.user) && s.listed(p, me)) {
                out.add(event("LOVE_DISH", l.user, l.date, Obj.of("dishPlaces", post(p, null), "uid", p.uid)));
            }
        }
        for (Link l : s.comments) {
            Post p = s.posts.get(l.target);
            if (followed.contains(l.user) && s.listed(p, me)) {
                out.add(event("COMMENT_DISH", l.user, l.date,
                        Obj.of("dishPlaces", post(p, null), "uid", p.uid, "comment", l.text)));
            }
        }
        for (Link l : s.placeFollows) {
            Place place = s.places.get(l.target);
            if (followed.contains(l.user)) {
                out.add(event("FOLLOW_PLACE", l.user, l.date,
                        Obj.of("place", place(place, null), "uid", place.uid)));
            }
        }
        for (Link l : s.userFollows) {
            User target = s.users.get(l.target);
            if (followed.contains(l.user)) {
                out.add(event("FOLLOW_USER", l.user, l.date, Obj.of("user", user(l.user),
                        "followingUser", user(target), "uid", target.uid)));
            }
        }
        for (Link l : s.recommends) {
            Post p = s.posts.get(l.target);
            if (followed.contains(l.user) && s.listed(p, me)) {
                out.add(event("RECOMMEND_DISH", l.user, l.date, Obj.of("recommendDish", Obj.of("dishPlaces",
                        post(p, null), "recommendedToUser", user(l.to), "message", l.text), "uid", p.uid)));
            }
        }
        return Obj.ok("Feed").with("object", r.page(newestFirst(out, "lastUpdated"), 8));
    }
}
