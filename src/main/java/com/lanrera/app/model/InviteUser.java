package com.lanrera.app.model;

/**
 * A user entry that can be checked in a list.
 */
public interface InviteUser {

    /**
     * Ids here are strings, unlike the Long uids in the model classes.
     */
    public String getUsername();

    public String getId();

    public String getUrl();

    public boolean isChecked();

    public void setChecked(boolean isChecked);

    public void toggleChecked();
}
