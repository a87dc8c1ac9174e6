// Stand-in for the Facebook SDK (a sign-in service, not used here).
package com.facebook;

public enum HttpMethod {
    GET, POST
}
