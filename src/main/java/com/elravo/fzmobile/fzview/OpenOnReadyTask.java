/*
 * One-shot action: launches the single view open event, then clears the controller's onReady so
 * the hidden controller's next ready event does nothing.
 */
package com.elravo.fzmobile.fzview;

class OpenOnReadyTask implements Runnable {
    final SingleFzViewController owner;

    @Override
    public void run() {
        owner.openSingleView();
        owner.onReady = null;
    }

    OpenOnReadyTask(SingleFzViewController owner) {
        this.owner = owner;
    }
}
