/*
 * Message record mapped from JSON through its snake_case setters.
 * @JsonIgnoreProperties(ignoreUnknown = true) lets JSON with extra keys map without failing.
 */
package com.lanrera.app.model;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Message {
    private String id;
    /**
     * Stored as a Date, so the JSON value must be one the Jackson mapper can turn into a Date.
     */
    private Date created_on;
    private String activity_type;
    /**
     * Kept as a String even though it names an id, and returned exactly as set.
     */
    private String target_id;
    private String message;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Date getCreated_on() {
        return created_on;
    }

    public void setCreated_on(Date created_on) {
        this.created_on = created_on;
    }

    public void setActivity_type(String activity_type) {
        this.activity_type = activity_type;
    }

    public String getActivity_type() {
        return activity_type;
    }

    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }

    public String getTarget_id() {
        return target_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
