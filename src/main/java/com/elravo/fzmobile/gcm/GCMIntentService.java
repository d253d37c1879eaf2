/*
 * Receives GCM service callbacks for the app. A new registration id resets the server-registered
 * flag to false through PushRegistrar, so the flag stays false until a later token-update success
 * sets it. Incoming messages go to PushMessager, errors are logged, and the sender id comes from
 * the PrefsStore key gcm_sender_id.
 */
package com.elravo.fzmobile.gcm;

import android.content.Context;
import android.content.Intent;

import com.elravo.fzmobile.util.PrefsStore;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.logging.Level;
import java.util.logging.Logger;

public class GCMIntentService extends GCMBaseIntentService {

    private final Logger logger = Logger.getLogger("GCMIntentService");

    public GCMIntentService() {
       super("");
    }
    
    @Override
    protected void onRegistered(Context context, String registrationId) {
        PushRegistrar.setRegisteredOnServer(context, false);
        logger.log(Level.FINE, "Device registered in GCM with id "+registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String id) {
        logger.log(Level.FINE, "Device unregistered in GCM");
    }

    @Override
    protected void onMessage(Context context, Intent intent) {             
        PushMessager.onMessageHandler(context,intent);        
    }
    
    @Override
    public void onError(Context context, String errorId) {
     logger.log(Level.INFO, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        logger.log(Level.INFO,"Received recoverable error: " + errorId);
        // Logs the error, then leaves the retry decision to the GCM base class.
        return super.onRecoverableError(context, errorId);
    }
    
    @Override
    protected String[] getSenderIds (Context context) {
      // Returns a one-element array holding the stored sender id.
      return new String[] {PrefsStore.getString(context, "gcm_sender_id", "")};
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {      
    }
}
