package uk.co.welnovel.nre.util.general;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * String helpers.
 */
public final class NREStringUtils {

	private static final String UTF_8 = "UTF-8";

	private NREStringUtils() {

	}

	/**
	 * True for null and "", but false for " ".
	 */
	public static boolean isNullOrEmpty(String str) {
		return NullOrEmptyChecker.isEmpty(str);
	}

	/**
	 * URL-encodes the text as UTF-8, so a space becomes "+" and ":" becomes "%3A". Null gives null.
	 */
	public static String encodeURL(String str) {
		if (str == null) {
			return null;
		}
		try {
			return URLEncoder.encode(str, UTF_8);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this is not expected to happen.
			return str;
		}
	}

	/**
	 * Null gives false, otherwise true only when the text is strictly longer than length.
	 */
	public static boolean isLengthGreaterThan(String str, int length) {
		return str != null && str.length() > length;
	}
}
