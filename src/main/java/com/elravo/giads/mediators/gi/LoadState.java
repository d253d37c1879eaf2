/*
 * States of an ad load: initialised, ready, failed or in progress.
 */
package com.elravo.giads.mediators.gi;

public enum LoadState {
    INITED,
    READY,
    FAILED,
    LOADING
}
