/*
 * Switches the whole FzView between a hardware and a software layer; the null paint argument keeps
 * the default layer paint.
 */
package com.elravo.fzmobile.fzview;

import android.view.View;

class LayerTypeTask implements Runnable {
    final BaseFzViewController controller;
    private final boolean hardwareEnabled;

    LayerTypeTask(BaseFzViewController controller, boolean hardwareEnabled) {
        this.controller = controller;
        this.hardwareEnabled = hardwareEnabled;
    }

    @Override
    public void run() {
        this.controller.getFzView().setLayerType(
                this.hardwareEnabled ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE,
                null);
    }
}
