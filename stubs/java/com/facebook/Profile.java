// Stand-in for the Facebook SDK (a sign-in service, not used here).
package com.facebook;

public class Profile {
}
