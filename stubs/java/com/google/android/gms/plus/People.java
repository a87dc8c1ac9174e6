// Stand-in for Google Play services (not served here): the Google+ profile of the signed-in account.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class People {
    volatile Person currentPerson;

    People() {
    }

    public Person getCurrentPerson(GoogleApiClient client) {
        return currentPerson;
    }
}
