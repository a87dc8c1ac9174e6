/*
 * Turns incoming GCM push messages into system notifications, but only while the stored login
 * preference reads "login". onMessageReceived reads the message, type, image and id extras and
 * passes them to sendNotification. For "follow_user" messages, sendNotification builds an intent
 * that opens the profile screen; for any other type it opens the post screen. It then downloads a
 * picture, attaches it to the notification, and posts the notification. The notification_id
 * counter is the only state kept between messages.
 */
package com.lanrera.app.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.lanrera.app.R;
import com.lanrera.app.activity.ProfileActivity;
import com.lanrera.app.activity.ViewPostActivity;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.SharedDishPlacesList;

import java.io.IOException;
import java.net.URL;

public class GCMIntentService extends GcmListenerService {

    private static final String TAG = "GCMIntentService";
    /**
     * Notification id counter that starts at 0 and is post-incremented on each notify, so
     * successive notifications from this service instance get 0, 1, 2… and don't replace one
     * another.
     */
    private int notification_id;
    String url;

    /**
     * Called when message is received.
     *
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {

        String message = data.getString("message");
        String type = data.getString("type");
        String url = data.getString("image");
        // The id is parsed before the login check, so a missing or non-numeric "id" extra throws
        // NumberFormatException even for a user who would get no notification.
        Long id = Long.parseLong(data.getString("id"));

        // log data
        Log.d(TAG, "Data: " + data.toString());

        // we are logged in then send else no need for notifications
        if (AppPreferences.getPreference(getString(R.string.pref_already_login)) != null
                && AppPreferences.getPreference(getString(R.string.pref_already_login))
                .equalsIgnoreCase("login")) {
            // The null check comes first so equalsIgnoreCase is never called on a missing
            // preference; "LOGIN" passes as well as "login".
            sendNotification(message, type, id, url);
        }

    }

    /**
     * Shows a notification for a received GCM message.
     *
     * @param message the text of the notification.
     */
    private void sendNotification(String message, String type, long id, String url) {

        Intent intent;
        // matches is a full-string regex match on the lowercased type, so "FOLLOW_USER" is routed
        // here too, while "follow_user_x" falls to the post screen.
        if (type.toString().toLowerCase().matches("follow_user")) {
            intent = new Intent(getBaseContext(), ProfileActivity.class);
            intent.putExtra(getString(R.string.args_user_uid), id);
            // The extra carries the small .webp variant, e.g. image "abc" gives IMAGE_BASE_URL +
            // "user/s/abc.webp".
            intent.putExtra("image", Constants.IMAGE_BASE_URL + "user/s/" + url + ".webp");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // SINGLE_TOP reuses the target activity if it is already on top of the task instead of
            // stacking another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent(getBaseContext(), ViewPostActivity.class);
            // The id is registered with its small .webp URL in SharedDishPlacesList before the
            // post screen is opened with the same id.
            SharedDishPlacesList.setDishPlaces(id,
                    Constants.IMAGE_BASE_URL + "dish/s/" + url + ".webp");
            intent.putExtra(getBaseContext().getString(R.string.args_dish_place_uid), id);
            intent.putExtra(getBaseContext().getString(R.string.args_scroll_down), false);
            intent.putExtra("image", Constants.IMAGE_BASE_URL + "dish/s/" + url + ".webp");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
        Bitmap remote_picture = null;

        // Set the content
        String s;
        if (type.toString().toLowerCase().matches("follow_user")) {
            // The picture fetched for the notification is a .jpg: the small user image for follows
            // and the large dish image otherwise, e.g. "abc" gives IMAGE_BASE_URL +
            // "dish/l/abc.jpg".
            s = Constants.IMAGE_BASE_URL + "user/s/" + url + ".jpg";

        }
        else
            s = Constants.IMAGE_BASE_URL + "dish/l/" + url + ".jpg";

        Log.d("image", s);
        try {
            // The download blocks until the stream is read; on IOException, or if the bytes can't
            // be decoded, remote_picture stays null and the notification is still posted without a
            // picture.
            remote_picture = BitmapFactory
                    .decodeStream(new URL(s).openStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
        notiStyle.bigPicture(remote_picture);
        notiStyle.setSummaryText(message);

        // The request code is the id cast to int, so each user or post gets its own PendingIntent.
        // Ids past the int range are truncated, e.g. 4294967297L becomes 1. FLAG_ONE_SHOT lets the
        // intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) id, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                this).setSmallIcon(R.drawable.notifications_icon)
                .setContentTitle(getString(R.string.app_name)).setContentText(message)
                .setAutoCancel(true).setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // Dish notifications expand into a big picture with the message as summary; follow
        // notifications show the picture only as the large icon.
        if (!type.toString().toLowerCase().matches("follow_user")) {
            notificationBuilder.setStyle(notiStyle);
        }
        else
        {
            notificationBuilder.setLargeIcon(remote_picture);
        }

        // The accent colour is applied only on API 21 and above.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            notificationBuilder.setColor(getResources().getColor(R.color.theme_color));
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The post-increment gives this notification the current counter value and advances it for
        // the next one.
        notificationManager.notify(notification_id++, notificationBuilder.build());
    }

}
