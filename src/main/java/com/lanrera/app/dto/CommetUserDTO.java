/*
 * Holds one comment on a post as a mutable bean: the author, the text and the creation date, each
 * with a plain getter and setter and no checks.
 */
package com.lanrera.app.dto;

import com.lanrera.app.model.User;

import java.util.Date;

/**
 * One comment on a post: its author, text and creation date.
 */
public class CommetUserDTO {

    private User user;
    private String comment;
    private Date dateCreated;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }
}
