package com.lanrera.app.utils;

import com.lanrera.app.model.DishImage;
import com.lanrera.app.model.DishPlaces;
import com.lanrera.app.model.ExplorePlacesDishListItem;

import java.util.ArrayList;

/**
 * Hands the list of posts a screen shows to ViewPostActivity, which pages through it.
 */
public class SharedDishPlacesList {

    private static ArrayList<DishPlaces> dishPlaces;

    public static ArrayList<DishPlaces> getDishplaces() {
        return dishPlaces;
    }

    public static void setDishPlaces(ArrayList<DishPlaces> list) {
        dishPlaces = list;
    }

    /**
     * A one-post list for a post known only by its id and image URL (which may be null); the post
     * page loads the rest.
     */
    public static void setDishPlaces(Long id, String imageUrl) {
        dishPlaces = new ArrayList<>();
        dishPlaces.add(placeholder(id, imageUrl));
    }

    /**
     * The list of a place's top dishes, each known by its id and image.
     */
    public static void addDishPlacesFromTopFive(ArrayList<ExplorePlacesDishListItem> items) {
        dishPlaces = new ArrayList<>();
        for (ExplorePlacesDishListItem item : items) {
            dishPlaces.add(placeholder(item.getUid(), item.getDishURL("l")));
        }
    }

    private static DishPlaces placeholder(Long id, String imageUrl) {
        DishPlaces post = new DishPlaces();
        post.setUid(id);
        DishImage image = new DishImage();
        image.setDishURL(imageUrl);
        post.setDishImage(image);
        return post;
    }
}
