package uk.co.welnovel.nre.util;

import java.util.regex.Pattern;

/**
 * UK postcode checks. A postcode is an outward code (area letters, district number and an optional
 * letter or digit, e.g. "M1", "SW1A", "EC2M") then an inward code (a digit and two letters, e.g.
 * "1AA"). Case and surrounding spaces are ignored.
 */
public final class PostcodeUtils
{
	private static final String OUTWARD = "[A-Z]{1,2}[0-9][A-Z0-9]?";
	private static final Pattern POSTCODE = Pattern.compile(OUTWARD + " ?[0-9][A-Z]{2}");
	/**
	 * An outward code alone, or with the start of the inward code after a space: "SW1A", "SW1A 1".
	 */
	private static final Pattern PARTIAL_POSTCODE = Pattern.compile(OUTWARD + "( [0-9][A-Z]?)?");

	private PostcodeUtils()
	{
	}

	/**
	 * True for a whole postcode such as "SW1A 1AA" or "m11ae".
	 */
	public static boolean isPostcode(String text)
	{
		return text != null && POSTCODE.matcher(text.trim().toUpperCase()).matches();
	}

	/**
	 * True for the outward code of a postcode, possibly followed by part of the inward code.
	 */
	public static boolean isPartialPostcode(String text)
	{
		return text != null && PARTIAL_POSTCODE.matcher(text.trim().toUpperCase()).matches();
	}
}
