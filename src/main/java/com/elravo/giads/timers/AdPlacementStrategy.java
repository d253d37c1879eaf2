package com.elravo.giads.timers;

/**
 * Delay steps of a placement: the built-in gameplay or in-house steps, or CUSTOM ones passed to
 * RegisterPlacement.
 */
public enum AdPlacementStrategy {
    GAMEPLAY_SMALL,
    GI_INHOUSE,
    CUSTOM
}
