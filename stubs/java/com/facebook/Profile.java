// Stand-in for the Facebook SDK 4.x profile of the logged-in user; each change of the current
// profile reaches the started ProfileTrackers.
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Profile {
    static final List<ProfileTracker> trackers = new CopyOnWriteArrayList<ProfileTracker>();
    private static Profile currentProfile;

    private final String id;

    public Profile(String id) {
        this.id = id;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = currentProfile;
        currentProfile = profile;
        for (ProfileTracker tracker : trackers)
            tracker.onCurrentProfileChanged(old, profile);
    }

    public String getId() {
        return id;
    }
}
