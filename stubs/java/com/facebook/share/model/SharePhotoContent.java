// Stand-in for the Facebook SDK 4.x content of a photo share.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
    final List<SharePhoto> photos;

    private SharePhotoContent(Builder builder) {
        photos = builder.photos;
    }

    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

        /**
         * Keeps a null photo, which the SDK would skip.
         */
        public Builder addPhoto(SharePhoto photo) { photos.add(photo); return this; }

        public SharePhotoContent build() { return new SharePhotoContent(this); }
    }
}
