// Stand-in for the Instagram sign-in and media library (net.londatiga.android.instagram; a sign-in service, not used
// here). It signs in only the account a test or the start sets with setAccount, otherwise it reports cancel, and it
// hands over the photos (file paths or URLs) given with that account.
package net.londatiga.android.instagram;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InstagramApp {
    private static volatile String accountName;
    private static volatile List<String> accountPhotos = Collections.emptyList();
    /** The signed-in user, kept for the whole process as the real library keeps its session. */
    private static volatile String sessionUser;

    private OAuthAuthenticationListener listener;

    /** Test hook: the account that signs in (null for none) and the photos it owns; ends any session. */
    public static void setAccount(String userName, List<String> photos) {
        accountName = userName;
        accountPhotos = photos == null ? Collections.<String>emptyList() : new ArrayList<>(photos);
        sessionUser = null;
    }

    public void setListener(OAuthAuthenticationListener listener) {
        this.listener = listener;
    }

    public boolean hasAccessToken() {
        return sessionUser != null;
    }

    public String getUserName() {
        return sessionUser;
    }

    /** Signs in later on the main looper, as the real sign-in page answers: onSuccess, or onFail("cancel"). */
    public void authorize() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String name = accountName;
                if (name == null) {
                    listener.onFail("cancel");
                } else {
                    sessionUser = name;
                    listener.onSuccess();
                }
            }
        });
    }

    public void resetAccessToken() {
        sessionUser = null;
    }

    /** The signed-in account's photos in the order given; may block like the real media request. */
    public List<String> getMedia() throws IOException {
        if (sessionUser == null) {
            throw new IOException("Not signed in to Instagram");
        }
        return new ArrayList<>(accountPhotos);
    }

    public interface OAuthAuthenticationListener {
        void onSuccess();

        void onFail(String error);
    }
}
