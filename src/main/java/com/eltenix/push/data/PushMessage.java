package com.eltenix.push.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One push message as it came: its data as strings. "_k" is the message's push id.
 */
public class PushMessage implements Serializable {

    private final HashMap<String, String> data;

    public PushMessage(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    /**
     * The push id, which is also the id of the message's notification.
     */
    public int getSystemId() {
        return Integer.parseInt(data.get("_k"));
    }

    /**
     * A hidden message carries data for the app only and shows no notification.
     */
    public boolean isHidden() {
        return Boolean.parseBoolean(data.get("hidden"));
    }

    public String getChannel() {
        return data.get("channel");
    }

    public String getTitle() {
        return data.get("title");
    }

    public String getText() {
        return data.get("text");
    }

    @Override
    public String toString() {
        return "PushMessage" + data;
    }
}
