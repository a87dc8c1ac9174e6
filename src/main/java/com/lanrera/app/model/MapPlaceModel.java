/*
 * Extends MapPlace with a Bitmap. The constructor copies the place id, latitude, longitude and
 * dish image from an existing MapPlace, and the bitmap stays null until setBitmap is called.
 */
package com.lanrera.app.model;

import android.graphics.Bitmap;

public class MapPlaceModel extends MapPlace {

    private Bitmap bitmap;

    public MapPlaceModel(MapPlace mapPlace) {
        setPlaceId(mapPlace.getPlaceId());
        setLatitude(mapPlace.getLatitude());
        setLongitude(mapPlace.getLongitude());
        setDishImage(mapPlace.getDishImage());
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
