package com.eltenix.core.logic;

import java.io.Serializable;

/**
 * The SDK's network settings, kept between launches.
 */
public class NetworkStorage implements Serializable {

    public static final String NAME = "NetworkStorage";

    private int customEventParamsCount = 10;

    public int getCustomEventParamsCount() {
        return customEventParamsCount;
    }
}
