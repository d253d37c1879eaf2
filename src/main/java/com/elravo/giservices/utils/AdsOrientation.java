package com.elravo.giservices.utils;

/**
 * Screen orientations ads may be shown in (settings key ALLOWED_ORIENTATION, 0 to 3).
 */
public enum AdsOrientation {
    All,
    Portrait,
    Landscape,
    Rotate
}
