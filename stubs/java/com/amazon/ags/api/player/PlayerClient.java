// Stand-in for the Amazon GameCircle player client: the player's sign-in state and its listener.
package com.amazon.ags.api.player;

public class PlayerClient {
    private boolean signedIn;
    private AGSignedInListener listener;

    public void setSignedInListener(AGSignedInListener listener) {
        this.listener = listener;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public void signIn() {
        signedIn = true;
        if (listener != null)
            listener.onSignedInStateChange(true);
    }
}
