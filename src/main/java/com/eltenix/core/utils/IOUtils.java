package com.eltenix.core.utils;

import android.content.Context;

import com.eltenix.core.logic.DataStorage;
import com.eltenix.core.utils.log.CoreLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Each storage is one serialized object in a file of the app's private files folder, named after
 * the storage. With log set, loads and saves are written to the SDK's log.
 */
public class IOUtils {

    /**
     * Never returns null: a storage that is missing or can't be read comes back as a new, empty one.
     */
    public static <T> T loadStorage(Context context, Class<T> type, String name, boolean log) {
        File file = getFile(context, name);
        if (file.exists()) {
            try (FileInputStream fileIn = new FileInputStream(file);
                 ObjectInputStream in = new ObjectInputStream(fileIn)) {
                T storage = type.cast(in.readObject());
                if (log) {
                    CoreLog.d("ElteNix", "Storage loaded: " + name);
                }
                return storage;
            } catch (Exception e) {
                if (log) {
                    CoreLog.d("ElteNix", "Storage " + name + " can't be read: " + e);
                }
            }
        }
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Storage class " + type.getName() + " needs a public no-argument constructor", e);
        }
    }

    public static void saveStorage(Context context, Object storage, String name, boolean log) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile(context, name)))) {
            out.writeObject(storage);
        }
        if (log) {
            CoreLog.d("ElteNix", "Storage saved: " + name);
        }
    }

    public static boolean isStorageExist(Context context, String name) {
        return getFile(context, name).exists();
    }

    public static DataStorage loadDataStorage(Context context) {
        return loadStorage(context, DataStorage.class, DataStorage.NAME, true);
    }

    public static void deleteStorage(Context context, String name) {
        getFile(context, name).delete();
    }

    private static File getFile(Context context, String name) {
        return new File(context.getFilesDir(), name);
    }
}
