/*
 * Runnable that asks the native helper to trim its cache.
 */
package com.elravo.fzmobile.fzview;

class NativeHelperTask implements Runnable {

    @Override
    public void run() {
        NativeHelper.trimCache();
    }
}
