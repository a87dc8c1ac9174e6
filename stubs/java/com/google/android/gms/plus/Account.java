// Stand-in for Google Play services (not served here): the signed-in Google+ account.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Account {
    volatile String accountName;

    Account() {
    }

    public String getAccountName(GoogleApiClient client) {
        return accountName;
    }

    /** Forgets the account, so the next connect needs it set again (Plus.setAccount), like a fresh sign-in. */
    public void clearDefaultAccount(GoogleApiClient client) {
        Plus.setAccount(null, null, null, null);
    }

    public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
        clearDefaultAccount(client);
        client.disconnect();
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }
}
