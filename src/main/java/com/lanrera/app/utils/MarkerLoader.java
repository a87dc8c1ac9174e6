package com.lanrera.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanrera.app.R;
import com.lanrera.app.model.DishImage;
import com.lanrera.app.model.MapPlaceModel;
import com.lanrera.app.widget.CustomeRoundCornerDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adds map markers for places, each showing the thumbnail of the place's dish image in a circle
 * (the plain small_map_marker pin when there is no loadable image). A marker's title is its place id.
 */
public class MarkerLoader {

    private final Context context;
    private final FileCache fileCache;
    private final List<MarkerTask> tasks = new ArrayList<MarkerTask>();

    public MarkerLoader(Context context) {
        this.context = context;
        fileCache = new FileCache(context);
    }

    /**
     * Reserves the place id in visibleMarkers with a null marker, loads the icon in the background
     * and then adds the marker, unless the reservation was dropped (the place left the view) or
     * another load has added it meanwhile.
     */
    public void loadMarker(GoogleMap map, MapPlaceModel place, HashMap<Long, Marker> visibleMarkers) {
        visibleMarkers.put(place.getPlaceId(), null);
        MarkerTask task = new MarkerTask(map, place, visibleMarkers);
        tasks.add(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Stops the pending loads; their markers are not added. */
    public void cancelMarkerLoader() {
        for (MarkerTask task : tasks) {
            task.cancel(true);
        }
        tasks.clear();
    }

    private class MarkerTask extends AsyncTask<Void, Void, Void> {
        private final GoogleMap map;
        private final MapPlaceModel place;
        private final HashMap<Long, Marker> visibleMarkers;

        MarkerTask(GoogleMap map, MapPlaceModel place, HashMap<Long, Marker> visibleMarkers) {
            this.map = map;
            this.place = place;
            this.visibleMarkers = visibleMarkers;
        }

        @Override
        protected Void doInBackground(Void... params) {
            DishImage image = place.getDishImage();
            String url = image == null ? null : image.getDishURL("t");
            if (url == null) {
                return null;
            }
            int size = 2 * (int) context.getResources().getDimension(R.dimen.map_image_radius);
            try {
                Bitmap b = ImageUtils.getBitmapFromFile(fileCache.download(url), size, size);
                if (b != null) {
                    Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    CustomeRoundCornerDrawable d = new CustomeRoundCornerDrawable(
                            ThumbnailUtils.extractThumbnail(b, size, size), 0f, 0, size, size, true);
                    d.setBounds(0, 0, size, size);
                    d.draw(new Canvas(icon));
                    place.setBitmap(icon);
                }
            } catch (Exception e) {
                Log.w("MarkerLoader", "Cannot load " + url, e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            tasks.remove(this);
            Long id = place.getPlaceId();
            if (!visibleMarkers.containsKey(id) || visibleMarkers.get(id) != null) {
                return;
            }
            Marker marker = map.addMarker(new MarkerOptions()
                    .position(new LatLng(place.getLatitude(), place.getLongitude()))
                    .title(String.valueOf(id))
                    .icon(place.getBitmap() != null
                            ? BitmapDescriptorFactory.fromBitmap(place.getBitmap())
                            : BitmapDescriptorFactory.fromResource(R.drawable.small_map_marker)));
            visibleMarkers.put(id, marker);
        }
    }
}
