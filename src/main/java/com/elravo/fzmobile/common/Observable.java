/*
 * Observer registration for observers of type T: adding one and removing one.
 */
package com.elravo.fzmobile.common;

public interface Observable<T> {
    void addObserver(T observer);

    void removeObserver(T observer);
}
