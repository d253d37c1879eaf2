// Stand-in for the Vungle SDK (6.x), which can't be had here: playback options (none are set).
package com.vungle.warren;

public class AdConfig {
}
