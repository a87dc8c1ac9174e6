// Stand-in for Google Play services (not served here): passes a received GCM message to the app's GcmListenerService.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (GcmListenerService.ACTION_RECEIVE.equals(intent.getAction())) {
            context.startService(new Intent(intent).setComponent(null).setPackage(context.getPackageName()));
        }
    }
}
