// Stand-in for Amazon Device Messaging's client (com.amazon.device.messaging.ADM, present on Amazon
// devices only), which can't be had here. Registering completes at once: the registration id is a
// random UUID kept in the stand-in's preferences.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class ADM {
    private final SharedPreferences prefs;

    public ADM(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("com.amazon.device.messaging", Context.MODE_PRIVATE);
    }

    public String getRegistrationId() {
        return prefs.getString("registrationId", null);
    }

    public void startRegister() {
        prefs.edit().putString("registrationId", UUID.randomUUID().toString()).commit();
    }

    public void startUnregister() {
        prefs.edit().remove("registrationId").commit();
    }
}
