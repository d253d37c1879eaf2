// Stand-in for the Google Play Games entry point: the API a client is built with and the
// achievements and players APIs.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.games.achievement.Achievements;

public final class Games {
    public static final Api<Object> API = new Api<Object>("Games.API");
    public static final Achievements Achievements = new Achievements();
    public static final Players Players = new Players();
}
