// Stand-in for the Facebook SDK's LoginManager: a sign-in (read or publish) succeeds at once with
// a token and user id made on this machine, which becomes the current AccessToken.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public final class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            token = new AccessToken("local-fb-" + UUID.randomUUID(), UUID.randomUUID().toString());
            AccessToken.setCurrentAccessToken(token);
        }
        if (callback != null) {
            callback.onSuccess(new LoginResult());
        }
    }
}
