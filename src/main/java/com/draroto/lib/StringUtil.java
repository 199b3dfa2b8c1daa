/*
 * Static string helpers: Base64-encoding a string's UTF-8 bytes, parsing an integer with a
 * fallback value instead of an exception, and joining a list with a separator.
 */
package com.draroto.lib;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;

public class StringUtil {

	public static String encodeBase64(String message) {
		try {
			return StringUtils.newStringUtf8(Base64.encodeBase64(message.getBytes("UTF-8")));
		}
		catch (UnsupportedEncodingException ignore) {
			// UTF-8 is a charset every Java platform must support, so this null return is not
			// expected in practice.
			return null;
		}
	}

	static public int stringToIntZero(String input) {
		return stringToInt(input, 0);
	}

	static public int stringToInt(String input, int valueIfInvalid) {

		if (org.apache.commons.lang3.StringUtils.isEmpty(input)) {
			return valueIfInvalid;
		}
		try {
			return Integer.parseInt(input);
		}
		catch (Exception ignore) {
		}
		// Any unparsable text, such as "12a" or "3.5", gives the fallback, just like null or empty
		// input.
		return valueIfInvalid;
	}

	static public String joinArrayWith(ArrayList<String> stringList, String separator) {
		if (stringList == null || stringList.size() < 1) {
			return "";
		}
		// Starting from the first element puts separators only between items: [a, b, c] joined
		// with "," gives "a,b,c".
		String ris = stringList.get(0);
		for (int i = 1; i < stringList.size(); i++) {
			ris += separator + stringList.get(i);
		}
		return ris;
	}
}
