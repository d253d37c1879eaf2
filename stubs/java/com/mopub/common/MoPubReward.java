// Stand-in for the MoPub SDK, which can't be had here: the reward of a rewarded video.
package com.mopub.common;

public class MoPubReward {
    private final String label;
    private final int amount;

    public MoPubReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    @Override
    public String toString() { return amount + " " + label; }
}
