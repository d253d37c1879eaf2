/*
 * Restarts the background service with a new token. It reads the settings stored under
 * ServiceSettings and copies every value but the token from them. It then closes the main screen,
 * sends the view a back key press and starts the service with the new settings as an extra. Any
 * failure to read the settings is logged and returns before anything is closed or started.
 */
package com.elravo.fzmobile.fzview;

import android.content.Intent;
import android.view.KeyEvent;

import com.elravo.fzmobile.common.Settings;
import com.elravo.fzmobile.service.FzService;
import com.elravo.fzmobile.util.PrefsStore;

import java.io.FileNotFoundException;
import java.util.logging.Level;

class ServiceStartTask implements Runnable {
    private final String token;

    final BaseFzViewController controller;

    ServiceStartTask(BaseFzViewController controller, String token) {
        this.controller = controller;
        this.token = token;
    }

    @Override
    public void run() {
        Settings preloaded;
        try {
            preloaded = (Settings) PrefsStore.readObject(this.controller.getContext(), "ServiceSettings");
        }
        catch (FileNotFoundException e) {
            this.controller.LOGGER.log(Level.SEVERE, "Could not find service setting when the file should exist", e);
            return;
        }
        catch (Exception e) {
            this.controller.LOGGER.log(Level.SEVERE, "Unexpected exception while loading service settings", e);
            return;
        }
        if (preloaded == null) {
            this.controller.LOGGER.log(Level.SEVERE, "Couldn't find local copy of service settings");
            return;
        }
        // Only the token is replaced; the consumer key and secret, game version, player level and
        // GCM flag come from the stored copy.
        Settings settings = new Settings(
                preloaded.getGameValuesProvider().getConsumerKey(),
                preloaded.getGameValuesProvider().getConsumerSecret(),
                token,
                preloaded.getGameValuesProvider().getGameVersion(),
                preloaded.getGameValuesProvider().getPlayerLevel(),
                preloaded.getGameValuesProvider().isGcmEnabled());

        this.controller.closeFunzay();
        // A synthetic back-key down event goes straight to the view's onKeyDown, as if the user
        // had pressed back.
        KeyEvent ke = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        this.controller.getFzView().onKeyDown(KeyEvent.KEYCODE_BACK, ke);

        Intent i = new Intent(this.controller.getContext(), FzService.class);
        i.putExtra("KEY_SETTINGS", settings);
        this.controller.getContext().startService(i);
    }

}
