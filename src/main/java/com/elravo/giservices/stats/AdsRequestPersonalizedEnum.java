package com.elravo.giservices.stats;

/**
 * Whether an ad request asked for personalized ads; sent by name with the request telemetry.
 */
public enum AdsRequestPersonalizedEnum {
    UNKNOWN
}
