// Stand-in for the Facebook SDK's ShareDialog: show() reports success at once; nothing is shown
// or posted.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhotoContent;

public final class ShareDialog {

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(SharePhotoContent content) {
        if (callback != null) {
            callback.onSuccess(new Sharer.Result());
        }
    }
}
