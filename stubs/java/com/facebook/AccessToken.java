// Stand-in for the Facebook SDK (a sign-in service, not used here).
package com.facebook;

public class AccessToken {

    static AccessToken current;

    private final String token;
    private final String userId;

    AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Always false here, unlike the Facebook SDK, which compares the token's expiry date.
     */
    public boolean isExpired() {
        return false;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return token;
    }
}
