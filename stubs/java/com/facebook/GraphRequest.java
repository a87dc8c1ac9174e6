// Stand-in for the Facebook SDK (a sign-in service, not used here): answers "/me" and "/me/friends" from the
// stand-in account, on the main thread as the SDK does.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private GraphJSONObjectCallback meCallback;

    /**
     * The parameters and HTTP method are dropped here, and setParameters is empty, so fields a
     * caller asks for change nothing; the real SDK sends both with the request.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        GraphRequest request = new GraphRequest(accessToken, "/me", null, HttpMethod.GET, null);
        request.meCallback = callback;
        return request;
    }

    public void setParameters(Bundle parameters) {
    }

    public static void executeBatchAsync(GraphRequest... requests) {
        for (GraphRequest request : requests) {
            request.executeAsync();
        }
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean signedIn = accessToken != null && accessToken == AccessToken.current;
                JSONObject me = signedIn ? FacebookSdk.account : null;
                if (meCallback != null) {
                    meCallback.onCompleted(me, new GraphResponse(me));
                    return;
                }
                JSONObject reply = new JSONObject();
                try {
                    if (signedIn && "/me/friends".equals(graphPath)) {
                        reply.put("data", FacebookSdk.friends);
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                callback.onCompleted(new GraphResponse(reply));
            }
        });
    }
}
