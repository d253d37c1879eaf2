// Stand-in for the Facebook SDK 4.x callback manager, which hands activity results of the SDK's
// own screens to the registered callbacks. The stand-in opens no such screen, so no result is
// ever its own.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
