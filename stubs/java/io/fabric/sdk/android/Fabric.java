// Stand-in for Fabric (not served here): crash reports and analytics record nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
