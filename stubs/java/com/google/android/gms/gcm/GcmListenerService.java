// Stand-in for Google Play services (not served here): receives GCM messages; a test calls onMessageReceived.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    /** A RECEIVE intent (from GcmReceiver) is handed to onMessageReceived on a worker thread, as in the real service. */
    @Override
    public final int onStartCommand(final Intent intent, int flags, final int startId) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
                    Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
                    String from = data.getString("from");
                    data.remove("from");
                    onMessageReceived(from, data);
                }
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    public void onMessageReceived(String from, Bundle data) {
    }
}
