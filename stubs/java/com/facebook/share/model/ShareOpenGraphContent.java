// Stand-in for the Facebook SDK 4.x content of an Open Graph story share.
package com.facebook.share.model;

/**
 * Unlike the SDK class, exposes no getter for the action or preview property.
 */
public final class ShareOpenGraphContent extends ShareContent {
    final ShareOpenGraphAction action;
    final String previewPropertyName;

    private ShareOpenGraphContent(Builder builder) {
        action = builder.action;
        previewPropertyName = builder.previewPropertyName;
    }

    public static final class Builder {
        private ShareOpenGraphAction action;
        private String previewPropertyName;

        public Builder setAction(ShareOpenGraphAction action) { this.action = action; return this; }

        public Builder setPreviewPropertyName(String previewPropertyName) { this.previewPropertyName = previewPropertyName; return this; }

        public ShareOpenGraphContent build() { return new ShareOpenGraphContent(this); }
    }
}
