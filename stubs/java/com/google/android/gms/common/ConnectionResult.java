// Stand-in for Google Play services (not served here): the outcome of a GoogleApiClient connection.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** No account chooser or consent screen exists here, so no failure can be resolved. */
    public boolean hasResolution() {
        return false;
    }

    /** Starts nothing: there is never a resolution (see hasResolution). */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }
}
