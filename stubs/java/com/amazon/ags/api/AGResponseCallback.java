// Stand-in for the Amazon GameCircle callback of an asynchronous request.
package com.amazon.ags.api;

public interface AGResponseCallback<T> {
    void onComplete(T result);
}
