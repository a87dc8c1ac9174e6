// Stand-in for the Facebook SDK (a sign-in service, not used here): the login screen answers at once,
// OK when a stand-in account is set, cancelled otherwise.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(FacebookSdk.account != null ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
