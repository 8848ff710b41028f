package uk.co.welnovel.nre;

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
		if (text == null || text.isEmpty())
		{
			return text;
		}
		return Character.toUpperCase(text.charAt(0)) + text.substring(1);
	}
}
