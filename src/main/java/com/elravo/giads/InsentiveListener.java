package com.elravo.giads;

import com.elravo.giads.rewarded.AdsDisplayer;

/**
 * Gets the displayer of an incentive that an event hook triggered; the host shows it through
 * GIAds.ShowInsentive.
 */
public interface InsentiveListener {
    void ShowInsentive(AdsDisplayer displayer);
}
