package com.lanrera.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.Plus;

/**
 * Abstract Activity that sets up Google+
 */
public abstract class PlusBaseActivity extends BaseActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Log tag for the sign-in flow messages written by this class.
     */
    private static final String TAG = PlusBaseActivity.class.getSimpleName();

    // We store the connection result from onConnectionFailed callbacks so
    // that we can resolve them when the user clicks sign-in.
    private ConnectionResult mConnectionResult;

    // The request code we use when launching an intent to resolve a connection
    // result, so that when the activity result comes in, we can verify that
    // it was from the sign-in flow.
    public static final int OUR_REQUEST_CODE = 49404;

    // A boolean indicating that the activity should continue to try to
    // start a resolution intent as long as onConnectionFailed is getting called.
    private boolean mAutoResolveOnFail;

    // The GoogleApiClient to which Plus is connected.
    public GoogleApiClient mPlusClient;

    // Indicates that the user has triggered the sign-in flow, and the
    // mPlusClient is currently connecting.
    public boolean mPlusClientIsConnecting = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Build GoogleApi client with access to basic profile
        mPlusClient = new GoogleApiClient.Builder(this, this, this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .build();
    }


    // Sign in
    public void signIn() {
        //If internet connection
        if(isInternetOn()){
            // A connected client skips the whole flow, but the button state is still refreshed
            // below. When offline nothing runs at all, not even the refresh.
            if (!mPlusClient.isConnected()) {
                // Show the dialog as we are now signing in.
                setProgressBarVisible(true);
                // Make sure that we will start the resolution (e.g. fire the
                // intent and pop up a dialog for the user) for any errors
                // that come in.
                mAutoResolveOnFail = true;

                // If we have a ConnectionResult
                if (mConnectionResult != null) {
                    // Reuses the failure stored by an earlier connect. Without one, connect() is
                    // called and the failure it reports in onConnectionFailed is resolved there.
                    startResolution();
                } else {
                    // If no resolution is available, simply try to connect to
                    // the client.
                    initiatePlusClientConnect();
                }
            }

            updateConnectButtonState();
        }

    }

    //Initiate to connect to the service
    private void initiatePlusClientConnect() {
        // Skipping connect() while a connection is in flight keeps signIn, onStart and
        // onActivityResult from starting a second attempt.
        if (!mPlusClient.isConnected() && !mPlusClient.isConnecting()) {
            mPlusClient.connect();
        }
    }

    //Initiate to disconnect from the service
    private void initiatePlusClientDisconnect() {
        if (mPlusClient.isConnected()) {
            mPlusClient.disconnect();
        }
    }

    // Sign out
    public void signOut() {
        // clearDefaultAccount needs a connected client, so it runs before the disconnect and not
        // at all when already disconnected.
        if (mPlusClient.isConnected()) {
            // We clear the default account on sign out so that Google Play
            // services will not return an onConnected callback without user
            // interaction.
            Plus.AccountApi.clearDefaultAccount(mPlusClient);
            initiatePlusClientDisconnect();
            Log.v(TAG, "Sign out successful!");
        }
        updateConnectButtonState();
    }

    //Revoke access to user's Google+ info
    public void revokeAccess() {
        if (mPlusClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mPlusClient);
            // The button refresh and the subclass callback run only after the revoke completes.
            // When not connected, the whole method does nothing.
            Plus.AccountApi.revokeAccessAndDisconnect(mPlusClient)
                    .setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            updateConnectButtonState();
                            onPlusClientRevokeAccess();
                        }

                    });
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Tied to visibility: connects when shown and disconnects in onStop. The signed-in state
        // is restored silently when the default account is still set.
        initiatePlusClientConnect();
    }

    @Override
    public void onStop() {
        super.onStop();
        initiatePlusClientDisconnect();
    }

    /**
     * Check if the mPlusClient is connecting (for disabling buttons during
     * sign-in process)
     */
    public boolean isPlusClientConnecting() {
        // Reads the flag set by setProgressBarVisible, not the client's own isConnecting state.
        return mPlusClientIsConnecting;
    }

    public void setProgressBarVisible(boolean flag) {
        // Keeps the flag and the subclass's blocking UI in step. Both change only through this
        // method.
        mPlusClientIsConnecting = flag;
        onPlusClientBlockingUI(flag);
    }

    /**
     * Start a resolution
     */
    private void startResolution() {
        try {
            // Cleared before launching, so failures arriving while the resolution screen is open
            // are stored but do not launch a second one.
            mAutoResolveOnFail = false;
            // Start an activity that tries to resolve the error. The
            // onActivityResult gets the result when this finishes.
            // When we are resolved, we will have the mPlusClient connecting
            // so we will want to call connect() in onActivityResult.
            mConnectionResult.startResolutionForResult(this,
                    OUR_REQUEST_CODE);

        } catch (IntentSender.SendIntentException e) {
            // Fetch a new result to start.
            mConnectionResult = null;
            // Drops the stale result and connects again. Auto-resolve is already off, so the next
            // failure is only stored.
            initiatePlusClientConnect();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode,
                                    Intent intent) {
        updateConnectButtonState();
        // The user accepted, so connect again with auto-resolve on to handle any remaining
        // failures in turn.
        if (requestCode == OUR_REQUEST_CODE && responseCode == RESULT_OK) {
            // We have just returned from the Google+ API to get the user's
            // consent.
            // At this point, the user made a choice one way or another, so we
            // will want to try to connect to the service to determine what
            // option they chose.
            mAutoResolveOnFail = true;
            // We can now reconnect and resolve the remaining connection
            // failures, if there are any.
            initiatePlusClientConnect();

        } else if(requestCode == OUR_REQUEST_CODE && responseCode != RESULT_OK){
            // Cancelled or failed resolution: unblock the UI. Auto-resolve stays off until the
            // next signIn.
            setProgressBarVisible(false);
        }

    }


    @Override
    public void onConnectionFailed(ConnectionResult result) {
        updateConnectButtonState();

        // Most of the time, the connection will fail with a user resolvable
        // result. We can store that in our mConnectionResult property ready
        // to be used when the user clicks the sign-in button.
        if (result.hasResolution()) {
            // Failures without a resolution are not stored, and the previously stored result is
            // kept.
            mConnectionResult = result;
            if (mAutoResolveOnFail) {
                // This is a local helper function that starts
                // the resolution of the problem, which may be
                // showing the user an account chooser or similar.
                startResolution();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        updateConnectButtonState();
        // A suspended connection is shown to the user as a sign-out.
        onPlusClientSignOut();
    }


    public GoogleApiClient getPlusClient() {
        return mPlusClient;
    }

    /**
     * Updates the state of the sign-in button.
     */
    protected abstract void updateConnectButtonState();

    /**
     * Called when the client is connected and ready to interact with the user.
     */
    protected abstract void onPlusClientSignIn();

    /**
     * Blocks UI (e.g. spinner) when there's a background connection active
     */
    protected abstract void onPlusClientBlockingUI(boolean show);

    /**
     * Called when the client was disconnected, meaning that any data we have
     * from the user for their profile and friend list is no longer valid,
     * so UI displaying this data should be hidden / cleared.
     */
    protected abstract void onPlusClientSignOut();

    /**
     * Called when the client has revoked access.
     */
    protected abstract void onPlusClientRevokeAccess();


    @Override
    public final boolean isInternetOn() {

        // get Connectivity Manager object to check connection
        ConnectivityManager connec =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Check for network connections
        if (connec != null &&
                ((connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() ==
                        android.net.NetworkInfo.State.CONNECTED)
                ||
                (connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() ==
                        android.net.NetworkInfo.State.CONNECTED))) {
            // Network-Available
            return true;
        } else if (connec != null
                && ((connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null || connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() ==
                android.net.NetworkInfo.State.DISCONNECTED)
                ||
                (connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() ==
                        android.net.NetworkInfo.State.DISCONNECTED))) {
            // Not connected
            return false;
        }
        // Any state of the first two network types other than CONNECTED counts as offline.
        return false;
    }



}
