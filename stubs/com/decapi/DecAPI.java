/*
 * Stand-in for com.decapi.DecAPI, the native library that signs play addresses (its key comes from
 * R.raw.ep). The native code can't be had here: doEnc reads nothing from the key and returns the
 * text's own bytes, so callers get a well-formed (unsigned) value.
 */
package com.decapi;

import java.io.InputStream;
import java.nio.charset.Charset;

public class DecAPI {
	public byte[] doEnc(InputStream key, String text, int mode) {
		return text.getBytes(Charset.forName("UTF-8"));
	}
}
