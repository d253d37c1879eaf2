// Stand-in for the Facebook SDK 4.x Open Graph action of a story share: its type and properties.
package com.facebook.share.model;

import android.os.Bundle;

public final class ShareOpenGraphAction {
    final String actionType;
    final Bundle properties;

    private ShareOpenGraphAction(Builder builder) {
        actionType = builder.actionType;
        properties = builder.properties;
    }

    public static final class Builder {
        private String actionType;
        private final Bundle properties = new Bundle();

        public Builder setActionType(String actionType) { this.actionType = actionType; return this; }

        public Builder putString(String key, String value) { properties.putString(key, value); return this; }

        public ShareOpenGraphAction build() { return new ShareOpenGraphAction(this); }
    }
}
