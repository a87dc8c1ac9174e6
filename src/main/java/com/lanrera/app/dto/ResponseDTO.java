package com.lanrera.app.dto;

/**
 * Base of the server replies: the envelope's status ("SUCCESS"/"FAILURE") and message. Each
 * subclass declares its own payload.
 */
public class ResponseDTO {

    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
