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
                if (next instanceof URI) {
                    URI uri = (URI) next;
                    owner.loadUri(uri, new WorkerCallback(this));
                } else if (next instanceof String) {
                    owner.getFzView().runOnUiThread(new HtmlLoadTask(this, next));
                }

                synchronized (owner.lock) {
                    try {
                        owner.lock.wait();
                    } catch (InterruptedException ignored) {
                    }
                }

                owner.blankIfIdle();

            }
            catch (InterruptedException e) {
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
