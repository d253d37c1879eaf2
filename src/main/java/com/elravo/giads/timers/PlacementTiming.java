package com.elravo.giads.timers;

/**
 * One step of a placement's day: the wait in seconds after the previous view.
 */
public class PlacementTiming {
    public int delay;
}
