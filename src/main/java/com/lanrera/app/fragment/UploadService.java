/*
 * Uploads a dish image to the server in the background and reports how it went through one system
 * notification. Each handled intent calls upload, which starts its own thread. That thread builds
 * a Base64 image string, posts it with the saved token and IMEI token as a JSON body, and parses
 * the reply into an UploadDTO. A SUCCESS reply that carries an object turns the notification into
 * a link to ViewPostActivity and sends an analytics marker with the elapsed seconds, while a
 * FAILURE reply sends a failure marker instead. All request inputs and the success flag go through
 * AppPreferences rather than fields of the service.
 */
package com.lanrera.app.fragment;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Pair;

import com.lanrera.app.R;
import com.lanrera.app.activity.ViewPostActivity;
import com.lanrera.app.dto.UploadDTO;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.JsonPost;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.SharedDishPlacesList;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class UploadService extends IntentService {

    private final Calendar time = Calendar.getInstance();

    private NotificationManager nm;
    /**
     * Set by the upload thread just before the request is built; holds the Base64 text sent as the
     * image parameter.
     */
    private String imageString;

    public UploadService() {
        super("");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // upload only starts a new thread, so this handler returns at once instead of waiting for
        // the network call to end.
        upload();
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads every input from AppPreferences when the thread runs, so pref_token, IMEI_TOKEN,
     * uploadStartTime and either post_image_filepath or Base64 must be saved before the intent is
     * sent.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void upload(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // When instaFlag is false the image is read from the saved file path. Otherwise a
                // Base64 string already stored under "Base64" is sent as is. A file that is missing
                // or cannot be decoded is sent as an empty image.
                if(!AppPreferences.getBoolPreference("instaFlag")) {
                    Bitmap bitmap = BitmapFactory.decodeFile(AppPreferences.getPreference("post_image_filepath"));
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    if (bitmap != null) {
                        // Quality 100 is the JPEG maximum. The decoded bitmap is re-encoded at
                        // full size, so the upload is often larger than the source file.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    }
                    byte[] imageBytes = baos.toByteArray();
                    // Base64 turns every 3 bytes into 4 characters, so a 300 KB JPEG becomes about
                    // 400 KB of text. DEFAULT also inserts line breaks, and all of this goes
                    // inside the JSON body.
                    imageString = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                }else {
                    imageString=AppPreferences.getPreference("Base64");
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("token", AppPreferences.getPreference("pref_token"));
                params.put("imeiToken", AppPreferences.getPreference("IMEI_TOKEN"));
                params.put("image", imageString);

                String body;
                body = Utils.getJsonBodyParams(params);

                String uploadURL = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, "postsShare/uploadDishImage");
                // Every later notify and cancel uses this id, so each update replaces this
                // same notification.
                final Integer notificationID = 100;
                NotificationManager nm = (NotificationManager) UploadService.this.getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
                Notification.Builder builder = new Notification.Builder(UploadService.this.getBaseContext());
                // Starts as an indeterminate progress bar with auto-cancel off, so a tap does not
                // dismiss it while the upload is running.
                builder.setOngoing(false)
                        .setSmallIcon(R.drawable.notifications_icon)
                        .setContentTitle("Upload")
                        .setContentText("Your dish is being uploaded")
                        .setProgress(0, 0, true)
                        .setAutoCancel(false);
                // setColor only exists from Lollipop on, so older devices keep the default
                // notification color.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    builder.setColor(UploadService.this.getResources().getColor(R.color.theme_color));
                }
                Notification n = builder.build();
                nm.notify(notificationID, n);

                try{
                    JsonPost jsonPost = JsonPostFactory.getJsonPost();
                    // A blocking network call on this thread. Any exception from it, from parsing,
                    // or from the status checks below goes to the catch, which shows the failure
                    // text.
                    String unifyingResponse = jsonPost.postData(uploadURL, body);

                    final UploadDTO uploadDTO = POJOToJSON.fromJson(unifyingResponse, UploadDTO.class);

                    // Only SUCCESS and FAILURE update the notification. A null result or any other
                    // status leaves it as first posted; an exception shows the failure text.
                    if (uploadDTO == null)
                    {
                        return;
                    }
                    else {
                        // A null status throws here and ends in the catch, so the user sees the
                        // failure text rather than a stuck progress bar.
                        if (uploadDTO.getStatus().equalsIgnoreCase("SUCCESS"))
                        {
                            System.out.println(uploadDTO.getObject());

                            if(uploadDTO.getObject()!=null) {
                                SharedDishPlacesList.setDishPlaces(uploadDTO.getObject(),null);

                                Intent notificationIntent = new Intent(UploadService.this.getBaseContext(),ViewPostActivity.class);
                                notificationIntent.putExtra(UploadService.this.getBaseContext().getString(R.string.args_dish_place_uid), uploadDTO.getObject());
                                notificationIntent.putExtra(UploadService.this.getBaseContext().getString(R.string.args_scroll_down), false);
                                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                // setFlags replaces the flags added on the line above, so the
                                // intent ends up with only NEW_TASK and SINGLE_TOP. NEW_TASK is
                                // needed because the activity is started from a service context.
                                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent
                                // and swaps in the newest extras, so a tap opens the dish from the
                                // latest upload. Recent Android versions require a mutability flag
                                // such as FLAG_IMMUTABLE.
                                PendingIntent pi = PendingIntent.getActivity(UploadService.this.getBaseContext(), 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                builder.setContentIntent(pi);
                                builder.setContentText("Dish uploaded successully");
                                // Auto-cancel is now on, so tapping the finished notification
                                // opens the dish and removes the notification.
                                builder.setProgress(0,0,false).setOngoing(false).setAutoCancel(true);
                                nm.notify(notificationID,builder.build());
                                long end = SystemClock.elapsedRealtime();
                                // The stored start must be an elapsedRealtime reading. For
                                // example, a start of 10,000 ms and an end of 25,500 ms give
                                // 15,500 / 1000 = 15 seconds, because integer division drops the
                                // fraction.
                                long diff=(end-AppPreferences.getLongPreference("uploadStartTime"))/1000;

                                ArrayList<Pair<String,String>> uploadPairList=new ArrayList<Pair<String,String>>();
                                Pair<String,String> userId=new Pair<String, String>("User id", AppPreferences.getPreference("login_uid"));
                                Pair<String,String> dishId=new Pair<String, String>("Dish id",uploadDTO.getObject().toString());
                                Pair<String,String> time=new Pair<String,String>("time",String.valueOf(diff));
                                uploadPairList.add(userId);
                                uploadPairList.add(dishId);
                                uploadPairList.add(time);
                                Utils.sendAnalyticsMarker("Upload - done", uploadPairList, UploadService.this.getBaseContext());

                            }
                            else
                            {
                                builder.setContentText("Image uploaded successully");
                                builder.setProgress(0,0,false).setOngoing(false);
                                nm.notify(notificationID,builder.build());
                                // Posting and then cancelling at once removes the notification, so
                                // a success without an object leaves nothing in the shade.
                                nm.cancel(notificationID);

                            }


                            // Set on every SUCCESS reply, whether or not an object came back.
                            AppPreferences.setBoolPreference("post_upload_photo_successfull", true);

                        }
                        else  if (uploadDTO.getStatus().equalsIgnoreCase("FAILURE"))
                        {
                            long end = SystemClock.elapsedRealtime();
                            // Same elapsed-seconds calculation as on success, measured from the
                            // same saved start time.
                            long diff=(end-AppPreferences.getLongPreference("uploadStartTime"))/1000;


                            ArrayList<Pair<String,String>> uploadPairList=new ArrayList<Pair<String,String>>();
                            Pair<String,String> userId=new Pair<String, String>("User id", AppPreferences.getPreference("login_uid"));
                            Pair<String,String> error=new Pair<String, String>("Error",uploadDTO.getMessage());
                            Pair<String,String> time=new Pair<String,String>("time",String.valueOf(diff));
                            uploadPairList.add(userId);
                            uploadPairList.add(error);
                            uploadPairList.add(time);
                            Utils.sendAnalyticsMarker("Upload - failure", uploadPairList, UploadService.this.getBaseContext());


                            builder.setContentText("Dish upload Failed. Please try again");
                            builder.setProgress(0,0,false).setOngoing(false);
                            nm.notify(notificationID,builder.build());
                        }
                    }
                } catch (Exception e) {
                    // Covers network errors, unparsable replies and a null status alike; each one
                    // replaces the progress bar with the failure text.
                    e.printStackTrace();
                    builder.setContentText("Dish upload Failed. Please try again");
                    builder.setProgress(0,0,false).setOngoing(false);
                    nm.notify(notificationID,builder.build());
                }
            }
        }).start();
    }
}
