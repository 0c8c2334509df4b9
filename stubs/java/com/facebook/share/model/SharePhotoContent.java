// Stand-in for the Facebook SDK's SharePhotoContent and its Builder (nothing is posted, so nothing
// is kept).
package com.facebook.share.model;

public final class SharePhotoContent {

    public static final class Builder {
        public Builder addPhoto(SharePhoto photo) {
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent();
        }
    }
}
