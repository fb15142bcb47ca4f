// Stand-in for Appboy's SocialNetwork enum (not served; called as com.appboy.b.c_2).
package com.appboy.b;

public enum c_2 {
    GOOGLE, FACEBOOK, TWITTER
}
