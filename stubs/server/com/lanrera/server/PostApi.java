// Stands in for the Lanrera app's own back-end server (not to be had here): part of a small
// in-memory replacement that answers the app's paths.
package com.lanrera.server;

import com.lanrera.server.Req.Fail;
import com.lanrera.server.Store.Link;
import com.lanrera.server.Store.Post;
import com.lanrera.server.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** Posts (a dish at a place): explore, search, posting, loves, comments, shares, reports, edits. */
final class PostApi extends Api {

    /** Shake picks made by guests (users keep their own count). */
    private int guestShakes;

    PostApi(LanreraServer server) {
        super(server);
        route("dish/getExploreDishesAndroid", this::explore);
        route("dish/dishAdvanceSearch", this::search);
        route("dishPlaces/getUserPosts", r -> {
            User viewer = r.viewer();
            User u = r.target(viewer);
            return Obj.ok("Posts").with("object", posts(r.page(s.listed(viewer, p -> p.user == u), 2000), null));
        });
        route("dishLove/getUserLoves", this::userLoves);
        route("dishPlaces/getUserSpecificPopularDish", this::popular);
        route("dishPlaces/getPostDetails", r -> {
            User viewer = r.viewer();
            Post p = r.post(viewer, "dishPlaceId");
            p.views++;
            return viewPost("Post details", p, viewer, r.at("latitude", "longitude"));
        });
        route("dishLove/loveDish", r -> {
            User me = r.user();
            Post p = r.post(me, "dishPlaceId");
            boolean on = r.bool("loveStatus");
            s.toggle(s.loves, me, p.uid, on);
            return Obj.ok(on ? "You loved " + p.dish : "You unloved " + p.dish);
        });
        route("dishLove/getLoveList", r -> {
            Post p = r.post(r.viewer(), "dishPlaceId");
            List<Obj> out = new ArrayList<>();
            for (Link l : r.page(Store.to(s.loves, p.uid), Integer.MAX_VALUE)) {
                out.add(Obj.of("user", user(l.user)));
            }
            return Obj.ok("Loves").with("object", out);
        });
        route("dishPlaces/sharePost", r -> {
            User viewer = r.viewer();
            Post p = r.post(viewer, "dishPlaceId");
            s.shares.add(new Link(viewer, p.uid, s.now(), null, null));
            return Obj.ok("Shared " + Store.count(s.shares, p.uid) + " times");
        });
        route("dishPlaces/deletePost", r -> {
            User me = r.user();
            Post p = r.post(me, "dishPlacesId", "dishPlaceId");
            if (p.user != me) {
                throw new Fail("You can only delete your own post");
            }
            s.delete(p);
            return Obj.ok("Post deleted");
        });
        route("dishPlaces/editDishDescription", r -> {
            User viewer = r.viewer();
            Post p = r.post(viewer, "dishPlaceId");
            p.description = r.text("newDescription");
            s.touch(p);
            return viewPost("Description updated", p, viewer, null);
        });
        route("dishPlaces/recommendDish", this::recommend);
        route("reportAbuse/saveReportAbuse", this::report);
        route("postsShare/uploadDishImage", this::upload);
        route("postsShare/uploadMultipleDishImage", r -> {
            User me = r.user();
            byte[] bytes = image(r);
            Post p = attach(newPost(me, ""), bytes);
            return Obj.ok("Image uploaded").with("object", dishImage(p));
        });
        route("dishPlaces/saveDishDetails", this::saveDetails);
        route("dishPlaces/saveMultipleDishDetails", this::saveMultipleDetails);
        route("dishComment/getComments", r -> comments("Comments", r.post(r.viewer(), "dishPlaceId"), r));
        route("dishComment/saveComment", r -> {
            User me = r.user();
            Post p = r.post(me, "dishPlaceId");
            if (r.text("comment").isEmpty()) {
                throw new Fail("Comment is empty");
            }
            s.comments.add(new Link(me, p.uid, s.now(), r.text("comment"), null));
            return comments("Comment added", p, r);
        });
        route("dishComment/deleteComment", this::deleteComment);
    }

    /** Sorts by distance from at when order is "distance" (lists come newest first). */
    private static List<Post> order(List<Post> list, Req r, double[] at) {
        if (at != null && r.text("order").equalsIgnoreCase("distance")) {
            list.sort(Comparator.comparingDouble(p -> Store.km(at, p.place)));
        }
        return list;
    }

    /** Dishes near latitude/longitude, latest or nearest first; distances from currentLat/currentLng. */
    private Obj explore(Req r) {
        User viewer = r.viewer();
        double[] at = r.at("latitude", "longitude");
        double[] here = r.at("currentLat", "currentLng");
        boolean featured = r.text("queryType").equalsIgnoreCase("featured");
        List<Post> list = s.listed(viewer, p -> (at == null || Store.km(at, p.place) <= Rules.RADIUS_KM)
                && (!featured || Rules.featured(s, p)));
        return Obj.ok("Dishes").with("object", posts(r.page(order(list, r, at), 70), here != null ? here : at));
    }

    /** dto.ExploreAdvanceSearchDTO: dishes whose name contains dishName, anywhere, plus the search point. */
    private Obj search(Req r) {
        User viewer = r.viewer();
        double[] at = r.at("latitude", "longitude");
        double[] here = r.at("currentLat", "currentLng");
        String q = r.text("dishName").replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
        List<Post> list = s.listed(viewer, p -> !q.isEmpty() && p.dish.toLowerCase(Locale.ROOT).contains(q));
        Obj reply = Obj.ok("Dishes found")
                .with("object", posts(r.page(order(list, r, at), 2000), here != null ? here : at));
        return at == null ? reply : reply.with("latitude", at[0]).with("longitude", at[1]);
    }

    /** Posts user "uid" loved, latest love first. */
    private Obj userLoves(Req r) {
        User viewer = r.viewer();
        User u = r.target(viewer);
        List<Post> list = new ArrayList<>();
        for (Link l : Store.by(s.loves, u)) {
            Post p = s.posts.get(l.target);
            if (s.listed(p, viewer)) {
                list.add(p);
            }
        }
        return Obj.ok("Loved posts").with("object", posts(r.page(list, 2000), null));
    }

    /**
     * A popular dish near latitude/longitude that is not the caller's: the most loved first, and each
     * shake moves on to the next one.
     */
    private Obj popular(Req r) {
        User viewer = r.viewer();
        double[] at = r.at("latitude", "longitude");
        List<Post> list = s.listed(viewer, p -> p.user != viewer
                && (at == null || Store.km(at, p.place) <= Rules.RADIUS_KM));
        if (list.isEmpty()) {
            return Obj.ok("Currently there is no popular dishes near by you");
        }
        list.sort(Comparator.comparingInt((Post p) -> -Store.count(s.loves, p.uid)));
        int pick = viewer == null ? guestShakes++ : viewer.shakes++;
        return viewPost("Popular dish", list.get(pick % list.size()), viewer, at);
    }

    /** Body {token, dishPlaceId, uid, message}: recommends a post to user uid. */
    private Obj recommend(Req r) {
        User me = r.user();
        Post p = r.post(me, "dishPlaceId");
        User to = s.users.get(r.num("uid", -1));
        if (to == null || to == me || !p.published()) {
            throw new Fail(to == null ? "User does not exist" : to == me ? "You cannot recommend to yourself"
                    : "Post is not published yet");
        }
        String message = r.text("message");
        s.recommends.add(new Link(me, p.uid, s.now(), message.isEmpty() ? null : message, to));
        return Obj.ok("Recommended to " + to.username);
    }

    private Obj report(Req r) {
        User me = r.user();
        Post p = r.post(me, "dishPlaceId");
        if (p.user == me) {
            throw new Fail("You cannot report your own post");
        }
        if (Store.has(s.reports, me, p.uid)) {
            throw new Fail("You have already reported this post");
        }
        if (r.text("reason").isEmpty()) {
            throw new Fail("Please choose a reason");
        }
        String text = r.text("type") + ": " + r.text("reason") + ": " + r.text("message");
        s.reports.add(new Link(me, p.uid, s.now(), text, null));
        return Obj.ok("Thanks for letting us know. We will look into it.");
    }

    private Post newPost(User me, String imeiToken) {
        Post p = new Post();
        p.uid = s.next("post");
        p.user = me;
        p.imeiToken = imeiToken.isEmpty() ? null : imeiToken;
        p.created = s.now();
        p.updated = p.created;
        s.posts.put(p.uid, p);
        return p;
    }

    /** The photo sent (base64) under "image". */
    private static byte[] image(Req r) {
        byte[] bytes = Store.decode(r.str("image"));
        if (bytes == null) {
            throw new Fail("Invalid image");
        }
        return bytes;
    }

    private Post attach(Post p, byte[] bytes) {
        p.imageUid = s.next("image");
        p.image = s.saveImage("DishImage", p.uid, bytes);
        s.touch(p);
        return p;
    }

    /** The photo of the post whose details come (or came) with the same imeiToken; object = post uid. */
    private Obj upload(Req r) {
        User me = r.user();
        byte[] bytes = image(r);
        String imei = r.text("imeiToken");
        Post p = imei.isEmpty() ? null
                : s.findPost(x -> x.user == me && imei.equals(x.imeiToken) && x.image == null);
        p = attach(p != null ? p : newPost(me, imei), bytes);
        return Obj.ok(p.published() ? "Dish posted" : "Dish image uploaded").with("object", p.uid);
    }

    private void checkDetails(Req r) {
        if (r.text("dishName").isEmpty()) {
            throw new Fail("Dish name is required");
        }
        r.place();
    }

    private void details(Post p, Req r) {
        s.details(p, r.place(), r.text("dishName"), r.text("description"), r.text("min"), r.text("max"));
    }

    /**
     * Body {token, imeiToken, placeId, dishName, description, min, max}: the details of the post whose
     * photo comes (or came) through uploadDishImage with the same imeiToken. Reply: ViewPostDTO.
     */
    private Obj saveDetails(Req r) {
        User me = r.user();
        String imei = r.text("imeiToken");
        if (imei.isEmpty()) {
            throw new Fail("imeiToken is required");
        }
        checkDetails(r);
        Post p = s.findPost(x -> x.user == me && imei.equals(x.imeiToken) && x.dish == null);
        p = p != null ? p : newPost(me, imei);
        details(p, r);
        return viewPost(p.published() ? "Dish posted" : "Details saved, waiting for the photo", p, me, null);
    }

    /**
     * Body {token, dishImageIds (list or comma-separated DishImage uids from uploadMultipleDishImage),
     * placeId, dishName, description, min, max}: publishes one post per image. Reply: PostDTO.
     */
    private Obj saveMultipleDetails(Req r) {
        User me = r.user();
        checkDetails(r);
        List<Post> list = new ArrayList<>();
        for (Object id : r.list("dishImageIds")) {
            String imageUid = String.valueOf(id).trim();
            Post p = s.findPost(x -> x.user == me && x.image != null && String.valueOf(x.imageUid).equals(imageUid));
            if (p == null || p.dish != null) {
                throw new Fail("Image " + id + " does not exist");
            }
            list.add(p);
        }
        if (list.isEmpty()) {
            throw new Fail("No image given");
        }
        for (Post p : list) {
            details(p, r);
        }
        return Obj.ok("Dishes posted").with("object", posts(list, null));
    }

    /** dto.CommentListDTO: a post's comments, oldest first. */
    private Obj comments(String message, Post p, Req r) {
        List<Obj> out = new ArrayList<>();
        for (Link l : s.comments) {
            if (l.target == p.uid) {
                out.add(Obj.of("user", user(l.user), "comment", l.text, "dateCreated", l.date));
            }
        }
        return Obj.ok(message).with("object", r.page(out, Integer.MAX_VALUE));
    }

    /** Body {token, dishPlaceId, dateCreated}: the comment's author or the post's owner deletes it. */
    private Obj deleteComment(Req r) {
        User me = r.user();
        Post p = r.post(me, "dishPlaceId");
        long date = r.num("dateCreated", -1);
        Link comment = null;
        for (Link l : s.comments) {
            if (l.target == p.uid && l.date == date) {
                comment = l;
            }
        }
        if (comment == null) {
            throw new Fail("Comment does not exist");
        }
        if (comment.user != me && p.user != me) {
            throw new Fail("You cannot delete this comment");
        }
        s.comments.remove(comment);
        return comments("Comment deleted", p, r);
    }
}
