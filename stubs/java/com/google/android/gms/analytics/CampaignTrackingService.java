// Stand-in for Google Play services (not served here): the campaign service of Analytics; records nothing.
package com.google.android.gms.analytics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CampaignTrackingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
