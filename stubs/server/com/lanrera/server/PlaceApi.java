// Stands in for the Lanrera app's own back-end server (not to be had here): part of a small
// in-memory replacement that answers the app's paths.
package com.lanrera.server;

import com.lanrera.server.Req.Fail;
import com.lanrera.server.Store.Link;
import com.lanrera.server.Store.Place;
import com.lanrera.server.Store.Post;
import com.lanrera.server.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/** Restaurants: explore, search, map, restaurant page, following, adding, city/dish autocomplete. */
final class PlaceApi extends Api {

    PlaceApi(LanreraServer server) {
        super(server);
        route("place/getExplorePlaces", this::explore);
        route("place/placeAdvanceSearch", this::search);
        route("place/getPlacesForMap", this::mapPlaces);
        route("place/getDishesForMap", this::mapDishes);
        route("place/getRestaurantInfo", this::restaurant);
        route("place/followPlace", r -> {
            User me = r.user();
            Place p = r.place();
            boolean on = r.bool("followingValue");
            s.toggle(s.placeFollows, me, p.uid, on);
            return Obj.ok((on ? "You are now following " : "You have unfollowed ") + p.name);
        });
        route("place/getFollowingResturants", this::followedPlaces);
        route("place/getPlaceByDistance", this::nearby);
        route("place/checkRestaurantNearBy", r -> {
            double[] at = location(r);
            return Obj.ok(s.placesNear(at, Rules.RADIUS_KM).size() + " restaurants nearby");
        });
        route("place/saveGooglePlaces", this::saveGooglePlace);
        route("place/addRestaurant", this::addRestaurant);
        route("postsShare/getAutofillList", this::autofill);
    }

    private static double[] location(Req r) {
        double[] at = r.at("latitude", "longitude");
        if (at == null) {
            throw new Fail("Location is not set");
        }
        return at;
    }

    /** dto.ExplorePlaceModel: the place, its counts, the viewer's follow and its 5 latest dishes. */
    private Obj explorePlace(Place p, User viewer, double[] from) {
        List<Post> posts = s.listed(viewer, x -> x.place == p);
        List<Obj> top = new ArrayList<>();
        for (Post x : posts.subList(0, Math.min(5, posts.size()))) {
            top.add(Obj.of("uid", x.uid, "dishURL", dishUrl(x, "s")));
        }
        return Obj.of("place", place(p, from), "dishCount", posts.size(),
                "followersCount", Store.count(s.placeFollows, p.uid),
                "isFollowing", Store.has(s.placeFollows, viewer, p.uid),
                "distance", from == null ? null : distance(Store.km(from, p)), "top5Dish", top);
    }

    /** Places near latitude/longitude, nearest first; queryType "featured" keeps those with a featured dish. */
    private Obj explore(Req r) {
        User viewer = r.viewer();
        double[] at = r.at("latitude", "longitude");
        boolean featured = r.text("queryType").equalsIgnoreCase("featured");
        List<Place> list = new ArrayList<>();
        for (Place p : s.placesNear(at, Rules.RADIUS_KM)) {
            if (!featured || !s.listed(viewer, x -> x.place == p && Rules.featured(s, x)).isEmpty()) {
                list.add(p);
            }
        }
        List<Obj> out = new ArrayList<>();
        for (Place p : r.page(list, 50)) {
            out.add(explorePlace(p, viewer, at));
        }
        return Obj.ok("Places").with("object", out);
    }

    /** Places whose name contains placeName, nearest first (no distance limit). */
    private Obj search(Req r) {
        User viewer = r.viewer();
        double[] at = r.at("latitude", "longitude");
        String q = r.text("placeName").toLowerCase(Locale.ROOT);
        List<Place> list = new ArrayList<>();
        for (Place p : s.placesNear(at, Double.MAX_VALUE)) {
            if (!q.isEmpty() && p.name.toLowerCase(Locale.ROOT).contains(q)) {
                list.add(p);
            }
        }
        List<Obj> out = new ArrayList<>();
        for (Place p : r.page(list, 100)) {
            out.add(explorePlace(p, viewer, at));
        }
        return Obj.ok("Places found").with("object", out);
    }

    /** The place named by placeId, else the place of the post dishPlaceId, else null. */
    private Place placeOf(Req r) {
        Place p = s.places.get(r.num("placeId", -1));
        Post post = s.posts.get(r.num("dishPlaceId", -1));
        return p != null ? p : post != null ? post.place : null;
    }

    /** model.MapPlace list (dishImage: the latest dish's) near latitude/longitude or the given place/post. */
    private Obj mapPlaces(Req r) {
        double[] at = r.at("latitude", "longitude");
        Place centre = placeOf(r);
        if (at == null && centre == null) {
            throw new Fail("Location is not set");
        }
        at = at != null ? at : new double[] {centre.latitude, centre.longitude};
        List<Obj> out = new ArrayList<>();
        for (Place p : r.page(s.placesNear(at, Rules.RADIUS_KM), 30)) {
            List<Post> posts = s.listed(null, x -> x.place == p);
            out.add(Obj.of("placeId", p.uid, "latitude", p.latitude, "longitude", p.longitude,
                    "dishImage", posts.isEmpty() ? null : dishImage(posts.get(0))));
        }
        return Obj.ok("Places").with("object", out);
    }

    /** A place's dishes, newest first, with the post dishPlaceId (if there) first. */
    private Obj mapDishes(Req r) {
        Place p = placeOf(r);
        if (p == null) {
            throw new Fail("Place does not exist");
        }
        List<Post> posts = s.listed(null, x -> x.place == p);
        Post chosen = s.posts.get(r.num("dishPlaceId", -1));
        if (posts.remove(chosen)) {
            posts.add(0, chosen);
        }
        return Obj.ok("Dishes").with("object", posts(r.page(posts, 10), null));
    }

    /** dto.RestaurantDishDTO (no object): a page of the place's dishes plus the place and its counts. */
    private Obj restaurant(Req r) {
        User viewer = r.viewer();
        Place p = r.place();
        List<Post> posts = s.listed(viewer, x -> x.place == p);
        List<Post> page = r.page(posts, 20);
        return Obj.ok("Restaurant details").with("dishPlaceses", page.isEmpty() ? null : posts(page, null))
                .with("place", place(p, null)).with("dishCount", (long) posts.size())
                .with("followers", (long) Store.count(s.placeFollows, p.uid)).with("listCount", (long) page.size())
                .with("isFollowing", Store.has(s.placeFollows, viewer, p.uid));
    }

    /** model.FollowingRestaurant list of the places user "uid" follows, latest follow first. */
    private Obj followedPlaces(Req r) {
        User viewer = r.viewer();
        User u = r.target(viewer);
        List<Obj> out = new ArrayList<>();
        for (Link l : r.page(Store.by(s.placeFollows, u), 20)) {
            Place p = s.places.get(l.target);
            out.add(Obj.of("place", place(p, null), "dishCount", s.listed(viewer, x -> x.place == p).size(),
                    "placeFollowCount", Store.count(s.placeFollows, p.uid),
                    "isFollowing", Store.has(s.placeFollows, viewer, p.uid)));
        }
        return Obj.ok("Followed places").with("object", out);
    }

    /** model.PlaceSearch list of restaurants near latitude/longitude, nearest first. */
    private Obj nearby(Req r) {
        r.viewer();
        List<Place> list = r.page(s.placesNear(location(r), Rules.RADIUS_KM), 20);
        if (list.isEmpty() && r.offset() == 0) {
            throw new Fail("No restaurants nearby");
        }
        List<Obj> out = new ArrayList<>();
        for (Place p : list) {
            out.add(placeSearch(p));
        }
        return Obj.ok("Restaurants nearby").with("object", out);
    }

    /** Adds a Google place, or updates the one with the same googlePlaceId. */
    private Obj saveGooglePlace(Req r) {
        r.user();
        String googleId = r.text("googlePlaceId");
        Place p = null;
        for (Place x : s.places.values()) {
            if (!googleId.isEmpty() && googleId.equals(x.googlePlaceId)) {
                p = x;
            }
        }
        p = save(p, r.text("name"), r.text("address"), location(r));
        p.googlePlaceId = googleId.isEmpty() ? null : googleId;
        p.phone = r.text("contact").isEmpty() ? p.phone : r.text("contact");
        return Obj.ok("Place saved").with("object", placeSearch(p));
    }

    /**
     * Body {token, name, location, cityName, latitude, longitude}: a restaurant added by hand; one of
     * the same name within 100 m is reused.
     */
    private Obj addRestaurant(Req r) {
        r.user();
        String name = r.text("name");
        double[] at = location(r);
        Place p = null;
        for (Place x : s.placesNear(at, 0.1)) {
            if (x.name.equalsIgnoreCase(name)) {
                p = x;
            }
        }
        String city = r.text("cityName");
        String address = r.text("location") + (city.isEmpty() ? "" : ", " + city);
        p = save(p, name, address.startsWith(", ") ? city : address, at);
        return Obj.ok("Restaurant added").with("object", placeSearch(p));
    }

    private Place save(Place p, String name, String address, double[] at) {
        if (name.isEmpty()) {
            throw new Fail("Name cannot be empty");
        }
        if (p == null) {
            p = new Place();
            p.uid = s.next("place");
            p.created = s.now();
            s.places.put(p.uid, p);
        }
        p.name = name;
        p.address1 = address;
        p.latitude = at[0];
        p.longitude = at[1];
        return p;
    }

    /**
     * type CITY: city names (the parts of stored addresses without digits) containing text;
     * type DISH: posted dish names containing text. Pages by max and pageNo.
     */
    private Obj autofill(Req r) {
        r.viewer();
        String text = r.text("text").toLowerCase(Locale.ROOT);
        Set<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        boolean city = r.text("type").equalsIgnoreCase("CITY");
        if (city) {
            for (Place p : s.places.values()) {
                for (String part : p.address1.split(",")) {
                    if (!part.trim().isEmpty() && !part.matches(".*\\d.*")) {
                        names.add(part.trim());
                    }
                }
            }
        } else {
            names.addAll(s.dishes.values());
        }
        List<Obj> out = new ArrayList<>();
        for (String name : names) {
            if (name.toLowerCase(Locale.ROOT).contains(text)) {
                out.add(Obj.of(city ? "cityName" : "dishName", name));
            }
        }
        int max = r.max(20);
        int from = (int) Math.min(out.size(), Math.max(0, r.num("pageNo", 0)) * max);
        return Obj.ok("Suggestions").with("object", out.subList(from, Math.min(out.size(), from + max)));
    }
}
