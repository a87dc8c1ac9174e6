package com.lanrera.app.dto;

public class UploadDTO extends ResponseDTO {
    /**
     * The payload is a boxed Long, so it is null until set.
     */
    private Long object;

    /**
     * @return
     * The object
     */
    public Long getObject() {
        return object;
    }

    /**
     * @param object
     * The object
     */
    public void setObject(Long object) {
        this.object = object;
    }
}
