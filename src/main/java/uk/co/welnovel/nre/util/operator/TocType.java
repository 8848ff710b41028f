package uk.co.welnovel.nre.util.operator;

/**
 * Types used to choose between Toc's
 */
public enum TocType
{
	/**
	 * Selects the Toc list behind the cycle-policy name and text lookups.
	 */
	CYCLE_POLICY,

	/**
	 * Include 'National Rail' - used for displaying National Rail twitter posts 
	 */
	TWITTER
}
