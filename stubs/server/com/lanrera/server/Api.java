// Stands in for the Lanrera app's own back-end server (not to be had here): part of a small
// in-memory replacement that answers the app's paths.
package com.lanrera.server;

import com.lanrera.server.Store.Place;
import com.lanrera.server.Store.Post;
import com.lanrera.server.Store.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Base of the path groups: registers handlers and turns stored records into the JSON shapes of
 * the app's models, with only the properties those models map.
 */
abstract class Api {

    final LanreraServer server;
    final Store s;

    Api(LanreraServer server) {
        this.server = server;
        this.s = server.store;
    }

    void route(String path, LanreraServer.Handler handler) {
        server.route(path, handler);
    }

    String imageUrl(String path) {
        return server.imageBaseUrl() + path;
    }

    static String distance(double km) {
        return String.format(Locale.US, "%.1f", km);
    }

    /** Sorts objects by a numeric property, largest (newest) first. */
    static List<Obj> newestFirst(List<Obj> list, String key) {
        list.sort(Comparator.comparingLong((Obj o) -> o.num(key)).reversed());
        return list;
    }

    /** model.User: uid, username, userImages. */
    Obj user(User u) {
        return u == null ? null : Obj.of("uid", u.uid, "username", u.username, "userImages", userImages(u));
    }

    /** model.UserImage list: the PROFILE picture, or null when the user has none. */
    List<Obj> userImages(User u) {
        String url = userImageUrl(u);
        return url == null ? null : Collections.singletonList(
                Obj.of("imageURL", url, "userImageType", Obj.of("name", "PROFILE")));
    }

    String userImageUrl(User u) {
        if (u.image == null) {
            return null;
        }
        return u.image.startsWith("http") ? u.image : imageUrl("user/s/" + u.image + ".webp");
    }

    /** model.Token for a new session of u. */
    Obj token(User u) {
        return Obj.of("tokenKey", s.issueToken(u, false), "uid", u.uid, "username", u.username,
                "userImage", userImageUrl(u));
    }

    /** model.Place; distance (km) from the given point when there is one. */
    Obj place(Place p, double[] from) {
        return Obj.of("uid", p.uid, "name", p.name, "address1", p.address1, "phone", p.phone,
                "latitude", p.latitude, "longitude", p.longitude,
                "distance", from == null ? null : distance(Store.km(from, p)));
    }

    /** model.PlaceSearch. */
    static Obj placeSearch(Place p) {
        return Obj.of("uid", p.uid, "name", p.name, "address1", p.address1);
    }

    String dishUrl(Post p, String size) {
        return p.image == null ? null : imageUrl("dish/" + size + "/" + p.image + ".webp");
    }

    /** model.DishImage (no back-reference). */
    Obj dishImage(Post p) {
        return p.image == null ? null : Obj.of("uid", p.imageUid, "dishURL", dishUrl(p, "l"),
                "imeiToken", p.imeiToken, "dateCreated", p.created, "lastUpdated", p.updated);
    }

    /** model.DishPlaces; distance (km) from the given point when there is one. */
    Obj post(Post p, double[] from) {
        return Obj.of("uid", p.uid, "featured", Rules.featured(s, p),
                "dateCreated", p.published > 0 ? p.published : p.created, "lastUpdated", p.updated,
                "dishPlaceDescription", p.description, "user", user(p.user),
                "place", p.place == null ? null : place(p.place, from),
                "dish", p.dish == null ? null : Obj.of("dishName", p.dish), "dishImage", dishImage(p),
                "viewCount", p.views, "dishLovesCount", (long) Store.count(s.loves, p.uid),
                "dishCommentsCount", (long) Store.count(s.comments, p.uid),
                "distance", from == null || p.place == null ? null : distance(Store.km(from, p.place)),
                "max", p.max, "min", p.min);
    }

    List<Obj> posts(List<Post> list, double[] from) {
        List<Obj> out = new ArrayList<>();
        for (Post p : list) {
            out.add(post(p, from));
        }
        return out;
    }

    /** dto.ViewPostDTO: the post, whether the viewer loves it, the viewer and the price bounds. */
    Obj viewPost(String message, Post p, User viewer, double[] from) {
        return Obj.ok(message).with("object", post(p, from)).with("isLoved", Store.has(s.loves, viewer, p.uid))
                .with("loggedInUser", user(viewer)).with("max", p.max).with("min", p.min);
    }
}
