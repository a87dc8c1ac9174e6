package com.lanrera.app.model;

/**
 * The object of the refer-code reply. The app reads no field of it, so none is mapped: the server
 * sends an empty object or none.
 */
public class ReferCode {
}
