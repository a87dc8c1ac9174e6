// Stand-in for Google Play services (not served here): Google+ sign-in, for the one account a test or the start sets.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api<PlusOptions> API = new Api<>();
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");
    public static final Account AccountApi = new Account();
    public static final People PeopleApi = new People();

    private Plus() {
    }

    /**
     * Test hook: the Google account on the device (accountName: its e-mail; imageUrl may be null). Clients with
     * Plus.API then connect and sign it in; null accountName removes it, so they fail with SIGN_IN_REQUIRED.
     */
    public static void setAccount(String accountName, final String id, final String displayName, final String imageUrl) {
        AccountApi.accountName = accountName;
        PeopleApi.currentPerson = accountName == null ? null : new Person() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getDisplayName() {
                return displayName;
            }

            @Override
            public Image getImage() {
                return imageUrl == null ? null : new Image() {
                    @Override
                    public String getUrl() {
                        return imageUrl;
                    }
                };
            }
        };
    }

    public static final class PlusOptions implements Api.ApiOptions.NotRequiredOptions {
        private PlusOptions() {
        }
    }
}
