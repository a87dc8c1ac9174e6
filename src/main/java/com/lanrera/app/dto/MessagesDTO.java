/*
 * Carries a ResponseDTO whose object payload is a list of Message entries, returned as stored and
 * null until set.
 */
package com.lanrera.app.dto;

import com.lanrera.app.model.Message;

import java.util.ArrayList;

/**
 * MessagesDTO
 */
public class MessagesDTO extends ResponseDTO {

    private ArrayList<Message> object;

    /**
     * @return The object
     */
    public ArrayList<Message> getObject() {
        return object;
    }

    /**
     * @param object The object
     */
    public void setObject(ArrayList<Message> object) {
        this.object = object;
    }
}
