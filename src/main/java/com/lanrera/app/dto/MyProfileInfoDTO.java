/*
 * Holds a user's editable profile fields, namely first and last name, gender and location as plain
 * strings plus the User they belong to, each with one unchecked getter and setter. Because it
 * extends ProfileInfoDTO, an instance also carries every member that class declares alongside
 * these five fields.
 */
package com.lanrera.app.dto;

import com.lanrera.app.model.User;

/**
 * The logged-in user's editable profile, carried as the object of a ProfileInfoDTO.
 */
public class MyProfileInfoDTO extends ProfileInfoDTO {

    private String firstName;
    private String lastName;
    private String gender;
    private String location;
    private User user;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
