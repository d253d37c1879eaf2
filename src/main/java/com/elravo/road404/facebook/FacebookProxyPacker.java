package com.elravo.road404.facebook;

import android.os.Bundle;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Moves JSON between Java and Unity as Base64 text. PackObject encodes a JSONObject's text, and
 * the Unpack methods decode Base64 back into a JSONObject, JSONArray, string list or string
 * Bundle. Bytes use the platform default charset in both directions. Malformed JSON raises
 * JSONException to the caller, and Base64.decode throws IllegalArgumentException on bad input.
 */
public final class FacebookProxyPacker
{
    public static final String PackObject(JSONObject object)
    {
        // The DEFAULT flag wraps long encoded output into lines.
        return Base64.encodeToString(object.toString().getBytes(), Base64.DEFAULT);
    }

    public static final JSONObject UnpackJsonObject(String data) throws JSONException
    {
        JSONObject object = null;
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);

        String inputText = new String(bytes);

        object = new JSONObject(inputText);

        return object;
    }

    public static final JSONArray UnpackJsonArray(String data) throws JSONException
    {
        JSONArray array = null;
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);

        String inputText = new String(bytes);

        array = new JSONArray(inputText);

        return array;
    }

    public static final List<String> UnpackStringArray(String data) throws JSONException
    {
        List<String> output = null;
        JSONArray array = UnpackJsonArray(data);

        output = new ArrayList<String>();
        for(int i = 0; i < array.length(); ++i)
        {
            // getString coerces elements that are not strings, so 5 becomes "5".
            String element = array.getString(i);

            output.add(element);
        }

        return output;
    }

    public static final Bundle UnpackStringBundle(String data) throws JSONException
    {
        Bundle output = null;
        JSONObject object = UnpackJsonObject(data);

        output = new Bundle();

        for (Iterator<String> iterator = object.keys(); iterator.hasNext(); )
        {
            String key = iterator.next();
            Object element = object.get(key);

            // Every value is stored as its toString text, so {"limit":25} gives the string "25",
            // and a nested object gives its JSON text.
            output.putString(key, element.toString());
        }

        return output;
    }
}
