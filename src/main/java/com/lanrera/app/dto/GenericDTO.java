package com.lanrera.app.dto;

/**
 * A reply that carries only the envelope (status and message), e.g. following a place.
 */
public class GenericDTO extends ResponseDTO {
}
