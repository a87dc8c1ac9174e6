package com.lanrera.app.utils;

/**
 * Sends a JSON body to a URL and returns the reply text.
 */
public interface JsonPost {

    String postData(String url, String body) throws Exception;
}
