// Stand-in for the Facebook SDK (a sign-in service, not used here).
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

public class CallbackManager {

    /** Request code of the login screen. */
    public static final int LOGIN_REQUEST_CODE = 64206;

    final List<FacebookCallback<LoginResult>> callbacks = new ArrayList<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerCallback(FacebookCallback<LoginResult> callback) {
        callbacks.add(callback);
    }

    /**
     * Ignores the data Intent, which the Facebook SDK parses, and never calls onError.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && FacebookSdk.account != null) {
            String id = FacebookSdk.account.optString("id");
            AccessToken.current = new AccessToken("fb-" + id + "-" + System.currentTimeMillis(), id);
            for (FacebookCallback<LoginResult> callback : callbacks) {
                callback.onSuccess(new LoginResult(AccessToken.current));
            }
        } else {
            for (FacebookCallback<LoginResult> callback : callbacks) {
                callback.onCancel();
            }
        }
        return true;
    }
}
