package com.lanrera.app.utils;

import com.lanrera.app.utils.http.HTTPJsonPost;

/**
 * Hands out the JsonPost the app talks to its server with: real HTTP. (The offline DummyJsonPost
 * is selected by nothing in the app.)
 */
public class JsonPostFactory {

    private static final JsonPost JSON_POST = new HTTPJsonPost();

    public static JsonPost getJsonPost() {
        return JSON_POST;
    }
}
