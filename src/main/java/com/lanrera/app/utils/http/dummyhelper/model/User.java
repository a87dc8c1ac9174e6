package com.lanrera.app.utils.http.dummyhelper.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The login request body as the dummy login helper reads it; the other keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {

    private String email;
    private String password;
    private String loginType;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }
}
