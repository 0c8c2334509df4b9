// Stand-in for the Facebook SDK's GraphRequest: a "me" request answers at once with the signed-in
// user's id (the one made on this machine at sign-in).
package com.facebook;

import org.json.JSONObject;

import java.util.Collections;

public final class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void executeAsync() {
        callback.onCompleted(new JSONObject(Collections.singletonMap("id", accessToken.getUserId())), new GraphResponse());
    }
}
