package com.elravo.fzmobile.fzsecurity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs request parameters with the consumer secret. The parameters, sorted by name and then by
 * value, are written as name=value pairs joined with '&'; the signature is the lower-case hex of
 * that text's HMAC-SHA256 keyed with the secret. The server checks it the same way.
 */
public class Signer {
    private static final String ALGORITHM = "HmacSHA256";

    /**
     * Returns null when there is no secret or the platform can't compute the hash.
     */
    public String sign(List<SignedParam> params, String consumerSecret) {
        if (consumerSecret == null || consumerSecret.length() == 0) {
            return null;
        }
        List<SignedParam> sorted = new ArrayList<SignedParam>(params);
        Collections.sort(sorted, new Comparator<SignedParam>() {
            @Override
            public int compare(SignedParam a, SignedParam b) {
                int byName = a.name.compareTo(b.name);
                return byName != 0 ? byName : a.value.compareTo(b.value);
            }
        });
        StringBuilder text = new StringBuilder();
        for (SignedParam param : sorted) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(param.name).append('=').append(param.value);
        }
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(consumerSecret.getBytes(StandardCharsets.UTF_8), ALGORITHM));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
