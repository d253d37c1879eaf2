/*
 * Background loop that drains the controller's queue one item at a time. A URI is loaded with a
 * WorkerCallback and a String is loaded as HTML. Each load first takes a permit, so a closed gate
 * holds items back. The thread then waits on the lock until woken, and after each item blanks the
 * web view if the queue is empty.
 */
package com.elravo.fzmobile.fzview;

import java.net.URI;

class QueueWorker implements Runnable {
    final QueuedWebController owner;

    @Override
    public void run() {
        while (true) {
            try {
                final Object next = owner.queue.take();
                owner.permits.acquire();
                // The load is posted while the lock is held, and wakeWaiters needs the same lock,
                // so no notify can arrive before this thread is waiting.
                synchronized (owner.lock) {
                    if (next instanceof URI) {
                        URI uri = (URI) next;
                        owner.loadUri(uri, new WorkerCallback(this));
                    } else if (next instanceof String) {
                        owner.getFzView().runOnUiThread(new HtmlLoadTask(this, next));
                    }

                    try {
                        // Blocks until wakeWaiters notifies, for example from
                        // WorkerCallback.onLoadFailed. An interrupt is re-flagged so the next take
                        // or acquire throws and reaches the running check.
                        owner.lock.wait();
                    } catch (InterruptedException ignored) {
                        Thread.currentThread().interrupt();
                    }
                }

                // Runs even after an interrupted wait, before the next take.
                owner.blankIfIdle();

            }
            catch (InterruptedException e) {
                // An interrupt from stop() ends the thread; any other interrupt just restarts the
                // loop.
                if (!owner.running) {
                    return;
                }
            }
        }
    }

    QueueWorker(QueuedWebController controller) {
        owner = controller;
    }
}
