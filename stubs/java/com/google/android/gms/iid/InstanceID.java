// Stand-in for Google Play services (not served here): the app instance's id and GCM tokens, made on the device.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private final Context context;

    private InstanceID(Context context) {
        this.context = context.getApplicationContext();
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /** A random id made on first use and kept for the life of the install. */
    public String getId() {
        SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
        synchronized (InstanceID.class) {
            String id = prefs.getString("id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("id", id).commit();
            }
            return id;
        }
    }

    /** The same token for the same install, sender (authorizedEntity) and scope. */
    public String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
        return context.getPackageName() + ":" + getId() + ":" + authorizedEntity + ":" + scope;
    }
}
