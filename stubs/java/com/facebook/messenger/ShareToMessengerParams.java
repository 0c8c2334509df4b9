// Stand-in for Messenger's ShareToMessengerParams and its builder (nothing is shared, so nothing
// is kept).
package com.facebook.messenger;

import android.net.Uri;

public final class ShareToMessengerParams {

    public static Builder newBuilder(Uri uri, String mimeType) {
        return new Builder();
    }

    public static final class Builder {
        public ShareToMessengerParams build() {
            return new ShareToMessengerParams();
        }
    }
}
