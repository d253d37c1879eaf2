// Stand-in for the Facebook SDK 4.x content of a game request: title, message and recipients.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class GameRequestContent {
    private final String title;
    private final String message;
    private final List<String> recipients;

    private GameRequestContent(Builder builder) {
        title = builder.title;
        message = builder.message;
        recipients = builder.recipients;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public static final class Builder {
        private String title;
        private String message;
        private final List<String> recipients = new ArrayList<String>();

        public Builder setTitle(String title) { this.title = title; return this; }

        public Builder setMessage(String message) { this.message = message; return this; }

        public Builder setTo(String to) { if (to != null) recipients.add(to); return this; }

        /**
         * Adds to the recipients already set, where the SDK's setRecipients replaces them, so this
         * and setTo together merge their recipients.
         */
        public Builder setRecipients(List<String> recipients) { if (recipients != null) this.recipients.addAll(recipients); return this; }

        public GameRequestContent build() { return new GameRequestContent(this); }
    }
}
