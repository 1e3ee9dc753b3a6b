// Stand-in for the social SDK's token source enum.
package com.facebook;

public enum AccessTokenSource {
    NONE, FACEBOOK_APPLICATION_WEB, CHROME_CUSTOM_TAB, WEB_VIEW, CLIENT_TOKEN, DEVICE_AUTH
}
