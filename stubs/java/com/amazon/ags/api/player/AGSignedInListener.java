// Stand-in for the Amazon GameCircle listener of the player's sign-in state.
package com.amazon.ags.api.player;

public interface AGSignedInListener {
    void onSignedInStateChange(boolean isSignedIn);
}
