package com.eltenix.core.logic;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The user data of the SDK's older single-user storage. SdkStorageManager moves it into
 * UsersStorages and deletes the file.
 */
public class DataStorage implements Serializable {

    public static final String NAME = "DataStorage";

    private String userId = "";
    private int level;
    private String savedAdvertisingId;
    // Device id name -> value
    private HashMap<String, String> savedUdids = new HashMap<>();

    public String getUserId() {
        return userId;
    }

    public int getLevel() {
        return level;
    }

    public String getSavedAdvertisingId() {
        return savedAdvertisingId;
    }

    public HashMap<String, String> getSavedUdids() {
        return savedUdids;
    }
}
