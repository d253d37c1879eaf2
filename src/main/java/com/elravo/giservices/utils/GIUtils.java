/*
 * Reversible string encoding plus a hex digest helper. Encode XORs the string's bytes with a key
 * built from four static parts, cycling through the key, then Base64- and URL-encodes the result.
 * Decode undoes these steps in reverse order. The URLSafe variants wrap that pair in an extra URL
 * encode or decode layer. Most methods log on any exception, and all of them return "" in that
 * case.
 */
package com.elravo.giservices.utils;

import android.util.Base64;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class GIUtils {
	private static String keyPartA = "";
	private static String keyPartB = "";
	private static String keyPartC = "";
	private static String keyPartD = "";

	public static String Encode(String source) {
		try {
			byte[] bytes = source.getBytes();
			// The key parts are joined in the order C, B, A, D; Decode must use the same order or
			// the XOR does not cancel.
			byte[] key = (keyPartC + keyPartB + keyPartA + keyPartD).getBytes();
			ByteBuffer b = ByteBuffer.allocate(bytes.length);
		
			for (int i = 0; i < bytes.length; i++) {
				// The key index wraps with i % key.length; with a 3-byte key, source byte 4 uses
				// key byte 1.
				b.put((byte) (((char) bytes[i]) ^ ((char) key[i % key.length])));
			}
		
			// Base64.DEFAULT inserts line breaks into longer output; URLEncoder then escapes those
			// along with '+', '/' and '='.
			StringBuffer sb = new StringBuffer(Base64.encodeToString(b.array(), Base64.DEFAULT));
		
			String result = URLEncoder.encode(sb.toString(), "UTF-8");
			GILogger.d("" + result);
			return result;
		} catch (Exception e) {
			GILogger.d("!!!! D FAIL: " + e.getMessage() + " / ");
			return "";
		}
	}

	public static String EncodeURLSafe(String object) {
		try {
			String data = URLEncoder.encode(object, "UTF-8");
			return Encode(data);
		} catch (Exception e) {
			GILogger.e("EncodeURLSafe: exception: " + e.getMessage());
		}
		return "";
	}

	public static String DecodeURLSafe(String object) {
		try {
			// Mirror of EncodeURLSafe: Decode first, then the outer URL decode.
			return URLDecoder.decode(Decode(object), "UTF-8");
		} catch (Exception e) {
			GILogger.e("DecodeURLSafe: exception: " + e.getMessage());
		}
		return "";
	}
  	
  	public static String Decode(String source) {
		try {
			StringBuilder builder = new StringBuilder(URLDecoder.decode(source, "UTF-8"));

			// strip trailing Base64 padding
			while (builder.length() > 0 && builder.substring(builder.length() - 1, builder.length()).equals("=")) {
				builder.deleteCharAt(builder.length() - 1);
			}

			byte[] bytes = Base64.decode(builder.toString(), Base64.DEFAULT);
			byte[] key = (keyPartC + keyPartB + keyPartA + keyPartD).getBytes();

			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < bytes.length; i++) {
				sb.append((char) (((char) bytes[i]) ^ ((char) key[i % key.length])));
			}

			String result = sb.toString();
			GILogger.d("" + result);
			return result;
		} catch (Exception e) {
			GILogger.d("!!!! D FAIL: " + e.getMessage() + " / ");
			return "";
		}
  	}
  	
  	public static String GetMD5Hash(String str) {
	    try {
	        MessageDigest m = MessageDigest.getInstance("");
	        m.update(str.getBytes());
	        byte[] bytes = m.digest();
	        StringBuilder hexString = new StringBuilder();
	        for (byte aByte : bytes) {
	            // The 0xFF mask maps the signed byte to 0–255, and the padding makes each byte
	            // exactly two lowercase hex digits: byte 10 gives "a", then "0a", and byte -1
	            // gives "ff".
	            String h = Integer.toHexString(0xFF & aByte);
	            while (h.length() < 2)
	                h = "0" + h;
	            hexString.append(h);
	        }
	        return hexString.toString();
	    } catch (Exception e) {
	    }
	    return "";
  	}
}
