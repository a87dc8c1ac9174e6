/*
 * Carries a ResponseDTO whose object payload is a list of BadgeDetails. The field is
 * package-private, so same-package code can also read it directly.
 */
package com.lanrera.app.dto;

import com.lanrera.app.model.BadgeDetails;

import java.util.ArrayList;

public class ProfileBadgesDTO extends ResponseDTO {
    ArrayList<BadgeDetails> object;

    public ArrayList<BadgeDetails> getObject() {
        return object;
    }

    public void setObject(ArrayList<BadgeDetails> object) {
        this.object = object;
    }
}
