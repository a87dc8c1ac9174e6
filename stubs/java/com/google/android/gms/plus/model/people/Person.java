// Stand-in for Google Play services (not served here): a Google+ profile.
package com.google.android.gms.plus.model.people;

public interface Person {
    String getId();

    String getDisplayName();

    Image getImage();

    interface Image {
        String getUrl();
    }
}
