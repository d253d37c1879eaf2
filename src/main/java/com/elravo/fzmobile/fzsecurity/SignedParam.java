package com.elravo.fzmobile.fzsecurity;

/**
 * One name and value taking part in a signature; a null value signs as empty.
 */
public class SignedParam {
    final String name;
    final String value;

    public SignedParam(String name, String value) {
        this.name = name;
        this.value = value == null ? "" : value;
    }
}
