/*
 * Wraps private SharedPreferences files and serialized object files. The active store name lives
 * in a static volatile field that switchStorage and useDefaultStorage set. Every string read and
 * write goes to that store, or, for the secure calls, to the same name plus _secure. A switch
 * therefore changes which values all later calls see. Objects are written with Java serialization
 * to files of their own under the app's files directory.
 */
package com.elravo.fzmobile.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The SDK's one key-value store, shared by the service, the view and the pages. The service
 * switches it to a store of its own per server host; secure values are kept apart from the plain
 * ones. Objects are serialized to files of their own.
 */
public final class PrefsStore {
    private static final String DEFAULT_STORAGE = "fzstorage";
    private static final String SECURE_SUFFIX = "_secure";

    private static volatile String storage = DEFAULT_STORAGE;

    private PrefsStore() {}

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context, storage).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes in the background and reports no failure, unlike commit.
        prefs(context, storage).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String key) {
        prefs(context, storage).edit().remove(key).apply();
    }

    public static String getSecureString(Context context, String key, String defaultValue) {
        // Secure values sit in a separate file named after the active store, for example
        // fzstorage_secure by default.
        return prefs(context, storage + SECURE_SUFFIX).getString(key, defaultValue);
    }

    public static void putSecureString(Context context, String key, String value) {
        prefs(context, storage + SECURE_SUFFIX).edit().putString(key, value).apply();
    }

    public static Object readObject(Context context, String name) throws IOException, ClassNotFoundException {
        // A missing file throws FileNotFoundException, an IOException, to the caller.
        FileInputStream fileIn = new FileInputStream(new File(context.getFilesDir(), name));
        try {
            ObjectInputStream in = new ObjectInputStream(fileIn);
            return in.readObject();
        } finally {
            // Closing the file stream in finally also covers a failed read of the
            // ObjectInputStream header.
            fileIn.close();
        }
    }

    public static void writeObject(Context context, String name, Serializable object) {
        // Write failures are logged rather than thrown, so the caller gets no signal that the
        // object was not kept.
        try {
            FileOutputStream fileOut = new FileOutputStream(new File(context.getFilesDir(), name));
            try {
                ObjectOutputStream out = new ObjectOutputStream(fileOut);
                out.writeObject(object);
                out.close();
            } finally {
                fileOut.close();
            }
        } catch (IOException e) {
            Logger.getLogger("PrefsStore").log(Level.SEVERE, "Could not write " + name, e);
        }
    }

    public static void switchStorage(Context context, String name) {
        // After this, every call reads and writes the store with this name and its _secure
        // companion, until useDefaultStorage is called.
        storage = name;
    }

    public static void useDefaultStorage(Context context) {
        storage = DEFAULT_STORAGE;
    }

    private static SharedPreferences prefs(Context context, String name) {
        return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
