/*
 * Turns an incoming push intent into a system notification. onMessageHandler acts only when the
 * intent carries fzmessage or alert and a sender extra equal to the expected literal. It picks the
 * text, builds an explicit launch intent for FzService carrying the payload's leftover extras, and
 * wraps it in a PendingIntent. It then resolves a large icon through checkForSmallImage, a custom
 * sound through handleSoundUri and a small icon from manifest meta-data, each with a fallback. The
 * notification is posted through the legacy constructor below Honeycomb and through
 * Notification.Builder from Honeycomb on. Its id is the hash of text plus title, so a repeat of
 * the same text and title replaces the earlier one.
 */
package com.elravo.fzmobile.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.elravo.fzmobile.service.FzService;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PushMessager {
    private static final Logger logger = Logger.getLogger("GCMIntentService");

    private PushMessager() {
            throw new UnsupportedOperationException();
    }
    
    public static void onMessageHandler(Context context, Intent intent) {    	
		// Writes the raw fzmessage to standard output before any filtering.
		if (intent.hasExtra("fzmessage")) {
	         System.out.println(intent.getStringExtra("fzmessage"));
		}
		// Intents with neither fzmessage nor alert produce no notification.
		if ( intent.hasExtra("fzmessage") || intent.hasExtra("alert")) {        
			// A missing sender, or one that differs from the expected literal, also ends handling
			// without a notification.
			if (intent.hasExtra("sender")) {        	
			      if (!"funzay".equals(intent.getStringExtra("sender"))){
			         return;
			      }
			} else {
			  return;
			}       
	
			// The app label is the default title; a title extra replaces it further down.
			String gcmTitle = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
			String message;
			
			// fzmessage takes precedence when both text extras are present.
			if (intent.hasExtra("fzmessage")) {
			   message = intent.getStringExtra("fzmessage");
			} else if (intent.hasExtra("alert")){
			   message = intent.getStringExtra("alert");
			} else {    
			   message = "";
			}
			logger.log(Level.INFO, "Got GCM message "+ message);
	
	        // The action string plus setClass makes FzService the only target of this intent.
	        Intent notifyIntent = new Intent("com.elravo.fzmobile.c2dm.intent.LAUNCH").setClass(context.getApplicationContext(), FzService.class);

	        // Keys consumed by this method are stripped, so only the other payload extras travel
	        // on to FzService.
	        List toRemove = Arrays.asList("fzmessage",
	                                      "alert",
	                                      "funzay",
	                                      "sender",
	                                      "title",
	                                      "img_uri",
	                                      "sound_uri", "com.elravo.fzmobile.NotificationIcon");
	        Bundle bundle = intent.getExtras();
	        Iterator iterator = toRemove.iterator();
	        while (iterator.hasNext()) {
	            String s = (String) iterator.next();
	            if (bundle.containsKey(s)) {
	                bundle.remove(s);
	            }
	        }
	        // Extras are attached only when something is left after stripping.
	        if (!bundle.isEmpty()) {
	            notifyIntent.putExtras(bundle);
	        }
	        
	        if (intent.hasExtra("_PK")){
	           notifyIntent.putExtra("_PK", intent.getStringExtra("_PK"));
	        }
	        
	        if (intent.hasExtra("url")) {
	           notifyIntent.putExtra("url", intent.getStringExtra("url"));
	        }
	        if (intent.hasExtra("package_name")) {
	            notifyIntent.putExtra("package_name", intent.getStringExtra("package_name"));
	         }
	                
	        if (intent.hasExtra("title")) {
	        	gcmTitle = intent.getStringExtra("title");
	        }   
	                
	        // Current time modulo Integer.MAX_VALUE fits a non-negative int; for example,
	        // 2147483650 ms gives 3. It is used as the PendingIntent request code so that
	        // successive notifications get distinct pending intents.
	        int notificationId = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
	        int flags = 0;
	        PendingIntent intentToCall = PendingIntent.getService(context, notificationId,
	                  notifyIntent, flags);
	                
	        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	        
	        Bitmap largeIcon = null;
	        if (intent.hasExtra("img_uri")) {
	        	largeIcon = checkForSmallImage(context, intent.getStringExtra("img_uri"));
	        }
	        // Falls back to decoding the app icon when img_uri is absent or could not be loaded.
	        if (largeIcon == null) {
	        	largeIcon = BitmapFactory.decodeResource(context.getResources(),
	                  context.getApplicationInfo().icon);
	        }
	        
	        Uri sound = null;
	        if (intent.hasExtra("sound_uri")) {
	        	sound = handleSoundUri(context, intent.getStringExtra("sound_uri"));
	        }	        
	        
	        // The small icon comes from the manifest meta-data
	        // "com.elravo.fzmobile.NotificationIcon". A result of 0, whether from a missing
	        // key or a failed lookup, means the app icon is used.
	        int icon = 0;
	        try {
		        PackageManager pm = context.getPackageManager();
		        ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
		        if ((info != null) && (info.metaData != null)) {
		            icon = info.metaData.getInt("com.elravo.fzmobile.NotificationIcon");
		        }
	        } catch (Exception e) {}
	        
	        if (icon == 0) {
	        	icon = context.getApplicationInfo().icon;
	        }
	        
	        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
	        	// The notification time is set one second ahead of now.
	        	Notification notification = new Notification(icon, message, System.currentTimeMillis() + 1000);
	            try { 
	                // Vibrate only if the VIBRATE permission is known to the package manager
	                context.getPackageManager().getPermissionInfo("android.permission.VIBRATE",
	                                                                 PackageManager.GET_PERMISSIONS);
	                notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
	            } catch (Exception e) {
	                notification.defaults = Notification.DEFAULT_LIGHTS;
	            }
	            
	            notification.contentIntent = intentToCall;
	            
	            // Pre-Honeycomb layout: the framework's two-line list item shows the title on the
	            // first line and the message on the second.
	            RemoteViews details = new RemoteViews(context.getPackageName(),
                        android.R.layout.two_line_list_item);
	            details.setTextViewText(android.R.id.text1, gcmTitle);
	            details.setTextViewText(android.R.id.text2, message);
	            notification.contentView = details;
	            
	            // Lights flash, and the notification is removed once the user taps it.
	            notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
	            
	            // With no custom sound, the system default notification sound is used.
	            notification.sound = sound == null ? Settings.System.DEFAULT_NOTIFICATION_URI: sound;
	            notificationManager.notify((message + gcmTitle).hashCode(), notification);
	        } else {
	        	
	        	Notification.Builder builder = new Notification.Builder(context)
	            .setSmallIcon(icon)
	            .setContentText(message);
	        
	            // largeIcon is null here only if even the app icon failed to decode.
	            if (largeIcon != null) {
	                builder.setLargeIcon(largeIcon);
	            }
	            
	            builder.setContentTitle(gcmTitle);
	            
	            // BigTextStyle exists from Jelly Bean, so older versions and messages of 12
	            // characters or fewer keep the single collapsed line; a 5-character message, for
	            // example, is shown plain.
	            if ((message.length() > 12) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN ) {	            	
		        builder.setStyle(new Notification.BigTextStyle().bigText(message));
	            }
	            
	            try {
	                 // Same permission probe as the legacy branch: a NameNotFoundException drops
	                 // vibration.
	                 context.getPackageManager().getPermissionInfo("android.permission.VIBRATE",
	                                     PackageManager.GET_PERMISSIONS);
	                 builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
	            } catch (Exception e) {
	                 builder.setDefaults(Notification.DEFAULT_LIGHTS);
	            }
	            
	            builder.setSound(sound == null ? Settings.System.DEFAULT_NOTIFICATION_URI: sound);
	            builder.setContentIntent(intentToCall);
	            builder.setAutoCancel(true);
	            
	            // build() exists from Jelly Bean; earlier Builder versions offer only
	            // getNotification().
	            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {  
	            	notificationManager.notify((message + gcmTitle).hashCode(),builder.build());
	            } else {
	            	notificationManager.notify((message + gcmTitle).hashCode(),builder.getNotification());
	            }
	        }            
		}
	}    
    
    /**
     * Loads an image named by a URI with scheme assets or res; any other scheme, or a load
     * failure, yields null.
     */
    private static Bitmap checkForSmallImage (Context context, String uri) {
        Bitmap bitmap = null;
        Uri imageUri = Uri.parse(uri);
        if (imageUri.getScheme().equalsIgnoreCase("assets")) {
            AssetManager assetManager = context.getAssets();
    
            InputStream is = null;
            try {
                is = assetManager.open(imageUri.getPath().replaceFirst("^/", ""));
                bitmap = BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                logger.log(Level.WARNING, "Can't load image from assets for push", e);
            } finally {
                if (is != null) {
                    try {
                        // Close failures are ignored, since the bitmap has already been decoded or
                        // has failed.
                        is.close();
                    } catch (Exception e) {
                    }
                }
            }
    
        } else if (imageUri.getScheme().equalsIgnoreCase("res")) {
                   try {
	                   List pathParts = imageUri.getPathSegments();
	                   String fileName = (String) pathParts.get(1);
	                   String path = (String) pathParts.get(0);
	    
	                   Resources resources = context.getResources();
	    
	                   int identifier = resources.getIdentifier(fileName, path, context.getApplicationContext().getPackageName());
	                   // If no bitmap results, the caller falls back to the app icon.
	                   bitmap = BitmapFactory.decodeResource(resources, identifier);
	    
	            } catch (Exception e) {
	    
	                logger.log(Level.WARNING, "Can't load image from resources for push", e);
	            }
        }
        return bitmap;
    }
    
    /**
     * Only res URIs are handled; other schemes and unknown resources return null, which the caller
     * turns into the default notification sound.
     */
    private static Uri handleSoundUri (Context context, String uri) {
        Uri soundUri = Uri.parse(uri);
        if (soundUri.getScheme().equalsIgnoreCase("res")) {
                   try {
	                   List pathParts = soundUri.getPathSegments();
	                   String fileName = (String) pathParts.get(1);
	                   String path = (String) pathParts.get(0);
	    
	                   Resources resources = context.getResources();
	    
	                   int identifier = resources.getIdentifier(fileName, path, context.getApplicationContext().getPackageName());
	                   // Throws if the resource does not exist
	                   resources.getResourceName(identifier);
	    
	                   return Uri.parse("android.resource://" + context.getApplicationContext().getPackageName() + "/" + path + "/" + fileName);
	            } catch (Exception e) {
	    
	                logger.log(Level.WARNING, "Can't load sound from resources for push", e);
	    
	            }
        }
        return null;
    }    
}
