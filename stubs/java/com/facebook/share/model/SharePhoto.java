// Stand-in for the Facebook SDK 4.x photo of a photo share.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Unlike the SDK class, has no getters for URL or caption.
 */
public final class SharePhoto {
    final Uri imageUrl;
    final String caption;

    private SharePhoto(Builder builder) {
        imageUrl = builder.imageUrl;
        caption = builder.caption;
    }

    public static final class Builder {
        private Uri imageUrl;
        private String caption;

        public Builder setImageUrl(Uri imageUrl) { this.imageUrl = imageUrl; return this; }

        public Builder setCaption(String caption) { this.caption = caption; return this; }

        public SharePhoto build() { return new SharePhoto(this); }
    }
}
