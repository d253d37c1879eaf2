package com.elravo.giads.state;

/**
 * Fill state of a network's ad: initing, loading, or the outcome of the last load.
 */
public enum AdsFillState {
    NONE,
    INITING,
    FAILED_TO_INIT,
    LOADING,
    HAS_VIDEO,
    NO_FILL,
    ERROR_LOAD
}
