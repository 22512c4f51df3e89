/*
 * Stand-in for the Dropbox Core SDK v1 session. The Dropbox sign-in service cannot be reached
 * here, so starting the OAuth 2 flow only logs the request and never succeeds; tokens that
 * the app stored earlier can still be set on the session and read back, and unlink clears them.
 */
package com.dropbox.client2.android;

import android.content.Context;
import android.util.Log;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

public class AndroidAuthSession {

    private final AppKeyPair appKeyPair;
    private String oauth2AccessToken;
    private AccessTokenPair accessTokenPair;

    public AndroidAuthSession(AppKeyPair appKeyPair) {
        this.appKeyPair = appKeyPair;
    }

    public void startOAuth2Authentication(Context context) {
        Log.i("AndroidAuthSession", "Dropbox sign-in is not available (stand-in) for " + appKeyPair.key);
    }

    /** No sign-in service answers here, so no sign-in ever completes. */
    public boolean authenticationSuccessful() {
        return false;
    }

    public String finishAuthentication() {
        throw new IllegalStateException("No Dropbox sign-in has completed");
    }

    public String getOAuth2AccessToken() {
        return oauth2AccessToken;
    }

    public void setOAuth2AccessToken(String token) {
        oauth2AccessToken = token;
    }

    public AccessTokenPair getAccessTokenPair() {
        return accessTokenPair;
    }

    public void setAccessTokenPair(AccessTokenPair pair) {
        accessTokenPair = pair;
    }

    public void unlink() {
        oauth2AccessToken = null;
        accessTokenPair = null;
    }
}
