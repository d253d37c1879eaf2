package com.elravo.fzmobile.common;

/**
 * A value shared between threads; callers cast what get() returns.
 */
public class ValueHolder {
    private volatile Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }

    public Object get() {
        return value;
    }

    public void set(Object value) {
        this.value = value;
    }
}
