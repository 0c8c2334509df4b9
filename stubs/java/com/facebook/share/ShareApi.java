// Stand-in for the Facebook SDK's ShareApi: a share succeeds at once; nothing is posted.
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareLinkContent;

public final class ShareApi {

    public ShareApi(ShareLinkContent content) {
    }

    public void setMessage(String message) {
    }

    public void share(FacebookCallback<Sharer.Result> callback) {
        callback.onSuccess(new Sharer.Result());
    }
}
