package uk.co.welnovel.nre.util.termsAndCondition;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.util.Logger;

/**
 * Helpers for the terms and conditions page.
 */
public final class TermsAndConditionsUtil
{
	/**
	 * The version TermsAndConditionsAcceptButtonListener records on accept.
	 */
	private static final int CURRENT_VERSION = 5;

	private TermsAndConditionsUtil()
	{
	}

	/**
	 * True until the current version has been accepted.
	 */
	public static boolean doesTermsAndConditionsPageNeedsDisplaying()
	{
		return NREApp.getDatabase().latestTAndCAccepted() < CURRENT_VERSION;
	}

	/**
	 * Reads the stream as UTF-8 text, lines ending in "\n", and closes it.
	 */
	public static String getStringFromInputStream(InputStream is)
	{
		StringBuilder text = new StringBuilder();
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			for (String line = reader.readLine(); line != null; line = reader.readLine())
			{
				text.append(line).append('\n');
			}
			reader.close();
		}
		catch (IOException e)
		{
			Logger.e(TermsAndConditionsUtil.class.getSimpleName(), "Cannot read terms and conditions", e);
		}
		return text.toString();
	}
}
