package com.lanrera.app.model;

/**
 * An entry of a follow reply's object list. The app reads no field of it, so none is mapped:
 * the server sends empty objects or an empty list.
 */
public class FollowUser {
}
