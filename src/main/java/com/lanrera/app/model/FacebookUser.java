package com.lanrera.app.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A Facebook friend from the Graph friends reply; only the id is mapped, other keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FacebookUser {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
