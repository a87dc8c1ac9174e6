// Stand-in for the Facebook SDK (a sign-in service, not used here): it signs in only the account a test
// or the start sets with setStandInAccount, and otherwise reports cancel.
package com.facebook;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FacebookSdk {

    static JSONObject account;
    static JSONArray friends = new JSONArray();

    public static void sdkInitialize(Context context) {
    }

    /** The account that signs in ({"id", "email", "name"}) and its friends already on the app; null signs none in. */
    public static void setStandInAccount(JSONObject me, JSONArray friendsOnApp) {
        account = me;
        friends = friendsOnApp == null ? new JSONArray() : friendsOnApp;
        if (me == null) {
            AccessToken.current = null;
        }
    }
}
