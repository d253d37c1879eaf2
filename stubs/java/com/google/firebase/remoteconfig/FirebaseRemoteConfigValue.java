// Stand-in for a Firebase Remote Config value (com.google.firebase.remoteconfig), which can't be
// had here.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    public String asString() {
        return value;
    }
}
