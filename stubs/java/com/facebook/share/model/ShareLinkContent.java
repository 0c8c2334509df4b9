// Stand-in for the Facebook SDK's ShareLinkContent and its Builder (nothing is posted, so nothing
// is kept).
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {

    public static final class Builder {
        public Builder setContentUrl(Uri contentUrl) {
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
