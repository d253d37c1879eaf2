package com.eltenix.push.logic;

import java.io.Serializable;

/**
 * The notification settings of push messages, kept in the storage "PS". An icon of 0 means none
 * was set.
 */
public class PushStorage implements Serializable {

    private int smallIcon;
    private int largeIcon;

    public int getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public int getLargeIcon() {
        return largeIcon;
    }

    public void setLargeIcon(int largeIcon) {
        this.largeIcon = largeIcon;
    }
}
