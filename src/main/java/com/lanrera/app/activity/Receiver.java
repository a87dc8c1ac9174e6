package com.lanrera.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class Receiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // When you receive intent from install referrer
        // Use Google Analytics SDK to handle forwarding
        new CampaignTrackingReceiver().onReceive(context, intent);
    }
}
