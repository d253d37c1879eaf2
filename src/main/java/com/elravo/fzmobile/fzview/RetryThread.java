/*
 * Waits for the owner's current retry delay on a background thread and then lengthens that shared
 * delay for the next attempt. If the FzView is still alive, it posts a RetryTask to the main
 * thread.
 */
package com.elravo.fzmobile.fzview;

import com.elravo.fzmobile.util.DeviceInfo;

class RetryThread extends Thread {

    final HiddenFzViewController owner;

    RetryThread(HiddenFzViewController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        DeviceInfo.sleep(owner.retryDelayMs);

        // Back off by 1.5x per attempt, capped at one minute
        owner.retryDelayMs = (long) (owner.retryDelayMs * 1.5f);
        // For example, 20000 ms becomes 30000, then 45000, and the next step (67500) is capped at
        // 60000.
        if (owner.retryDelayMs > 1000 * 60) {
            owner.retryDelayMs = 1000 * 60;
        }

        if (owner.getFzView().isAlive()) {
            owner.getFzView().postToMainThread(new RetryTask(this));
        }
    }
}
