/*
 * Converts strings to and from Base64 of their UTF-8 bytes. NO_WRAP keeps the output on one line
 * with no line breaks. UTF-8 is supported on every JVM, so the wrapped exception does not occur.
 * decode throws IllegalArgumentException for text that is not valid Base64.
 */
package app.device;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * PrefsHelper's storage encoding: keys and values are kept as Base64 of their UTF-8 bytes, so
 * the preference file holds no plain text; decode reverses encode.
 */
public class StringCodec {
	public static String encode(String text) {
		try {
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public static String decode(String encoded) {
		try {
			return new String(Base64.decode(encoded, Base64.NO_WRAP), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
