// Stand-in for the Facebook Audience Network SDK, which can't be had here: an ad.
package com.facebook.ads;

public interface Ad {
}
