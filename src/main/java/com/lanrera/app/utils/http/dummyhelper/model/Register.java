/*
 * Jackson fills the four fields through the setters, matched by property name, and a key absent
 * from the body leaves its field null.
 */
package com.lanrera.app.utils.http.dummyhelper.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The registration request body as the dummy registration helper reads it; the other keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Register {

    /**
     * Bound from the JSON key appToken; under Jackson's default naming, keys match
     * case-sensitively, so a key such as app_token would be skipped.
     */
    private String appToken;
    private String email;
    private String username;
    private String password;

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
