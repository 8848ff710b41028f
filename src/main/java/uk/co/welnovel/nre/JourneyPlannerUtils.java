package uk.co.welnovel.nre;

import org.apache.commons.lang3.StringUtils;

/**
 * Text helpers for the journey planner screens.
 */
public final class JourneyPlannerUtils
{
	private JourneyPlannerUtils()
	{
	}

	/**
	 * "on time" gives "On time". Null and "" are returned as they are.
	 */
	public static String capitalizeFirstLetter(String text)
	{
		return StringUtils.capitalize(text);
	}
}
