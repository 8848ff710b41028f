package uk.co.welnovel.nre.util.operator;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.co.welnovel.nre.util.general.NullOrEmptyChecker;

/**
 * Utility which returns Operator details
 */
public final class TocUtil
{
	private static List<Toc> sortedOperatorsForCyclePolicy;
	private static List<Toc> sortedTocsForTwitter;
	/**
	 * The length comes from Toc.getValue when the class loads, and every slot stays null until the
	 * first load.
	 */
	private static String[] sortedTwitterNames = new String[Toc
			.getValue(TocType.TWITTER).size()];
	private static String[] sortedOperatorNames = new String[Toc
			.getValue(TocType.CYCLE_POLICY).size()];
	private static final Comparator<Toc> TOC_NAME_COMPARATOR = new Comparator<Toc>()
	{
		@Override
		public int compare(Toc lHS, Toc rHS)
		{
			// Case is ignored when comparing. Collections.sort is stable, so names that differ
			// only in case keep their input order.
			return lHS.getTocName().compareToIgnoreCase(rHS.getTocName());
		}
	};

	private TocUtil()
	{
		
	}
	
	/**
	 * 
	 * @param position
	 * 			position of item in the array
	 * @return 
	 * 			requested Toc name
	 */
	public static String getTwitterName(final int position)
	{
		List<Toc> tocsSortedByNameForTwitter = getTocsSortedByNameForTwitter();
		// Positions follow the sorted Twitter list, in the same order as getSortedTwitterNames. A
		// position out of range returns an empty string instead of throwing.
		return isIndexInRange(position, tocsSortedByNameForTwitter) ? tocsSortedByNameForTwitter
				.get(position).getTocName() : "";
	}

	/**
	 * 
	 * @param position
	 * 			position of item in the array
	 * @return 
	 * 			requested Toc twitter code
	 */
	public static String getTwitterCode(final int position)
	{
		List<Toc> tocsSortedByNameForTwitter = getTocsSortedByNameForTwitter();
		return isIndexInRange(position, tocsSortedByNameForTwitter) ? tocsSortedByNameForTwitter
				.get(position).getTwitterCode() : "";
	}

	/**
	 * 
	 * @param position
	 * 			position of item in the array
	 * @return 
	 * 			requested Toc operator code
	 */
	public static String getOperatorCode(final int position)
	{
		List<Toc> sortedOperatorsForCyclePolicy = getSortedOperatorsForCyclePolicy();
		return isIndexInRange(position, sortedOperatorsForCyclePolicy) ? sortedOperatorsForCyclePolicy
				.get(position).getOperatorCode() : "";
	}

	/**
	 * 
	 * @param position
	 * 			position of item in the array
	 * @return 
	 * 			requested Toc operator name
	 */
	public static String getOperatorName(final int position)
	{
		List<Toc> sortedOperatorsForCyclePolicy = getSortedOperatorsForCyclePolicy();
		return isIndexInRange(position, sortedOperatorsForCyclePolicy) ? sortedOperatorsForCyclePolicy
				.get(position).getTocName() : "";
	}

	/**
	 * 
	 * @param position
	 * 			a position
	 * @return 
	 * 			requested locally stored cycle policy info text
	 */
	public static String getLocalSaveCyclePolicy(final int position)
	{
		List<Toc> sortedToc = getSortedOperatorsForCyclePolicy();
		return isIndexInRange(position, sortedToc) ? sortedToc.get(position)
				.getLocalSaveCyclingPolicy() : "";
	}

	/**
	 * 
	 * @param position
	 * 			item position in array
	 * @return 
	 * 			requested default (not locally saved) cycle policy info text
	 * 				can be empty string
	 */
	public static String getDefaultCyclePolicy(final int position)
	{
		List<Toc> sortedToc = getSortedOperatorsForCyclePolicy();
		return isIndexInRange(position, sortedToc) ? sortedToc.get(position)
				.getDefaultCyclePolicy() : "";
	}

	private static boolean isIndexInRange(final int position,
			final List<Toc> list)
	{
		// Both ends are checked, so negative positions and positions past the end are both
		// rejected.
		return position >= 0 && position < list.size();
	}

	/**
	 * 
	 * @return 	an array of Toc names for use in UI, 'National Rail' first
	 * 			and the rest sorted by name ascending
	 */
	public static String[] getSortedTwitterNames()
	{
		return sortedTwitterNames = loadTocOrOperatorArray(
				getTocsSortedByNameForTwitter(), sortedTwitterNames);
	}

	/**
	 * 
	 * @return 	an array of operator names sorted by name ascending for use in UI
	 */
	public static String[] getSortedOperatorNames()
	{
		return sortedOperatorNames = loadTocOrOperatorArray(
				getSortedOperatorsForCyclePolicy(), sortedOperatorNames);
	}

	private static String[] loadTocOrOperatorArray(final List<Toc> allTocOrOperator,
			final String[] previous)
	{
		// This works on a copy, so an array already handed to a caller is never rewritten. The
		// caller then stores the returned copy back into its field.
		final String[] toLoad = previous.clone();
		if (NullOrEmptyChecker.isEmpty(toLoad))
		{
			// Names are written by list index into an array whose length was fixed when the class
			// loaded, so the list must not be longer than that array. The names keep the list's
			// order, so array positions match the position-based getters.
			for (int ctr = 0; ctr < allTocOrOperator.size(); ctr++)
			{
				toLoad[ctr] = allTocOrOperator.get(ctr).getTocName();
			}
		}

		return toLoad;
	}

	/**
	 * @see	#getTwitterName(int)
	 * @return a list of all Toc objects for Twitter sorted by Toc name
	 */
	public static List<Toc> getTocsSortedByNameForTwitter()
	{
		if (NullOrEmptyChecker.isEmpty(sortedTocsForTwitter))
		{
			sortedTocsForTwitter = Toc.getValue(TocType.TWITTER);
			sortedTocsForTwitter.remove(Toc.NATIONAL_RAIL);
			Collections.sort(sortedTocsForTwitter, TOC_NAME_COMPARATOR);
			// National Rail is added after sorting so it always sits at index 0, whatever its
			// name. Removing it first keeps it from also turning up in the sorted part.
			sortedTocsForTwitter.add(0, Toc.NATIONAL_RAIL);
		}

		return sortedTocsForTwitter;
	}

	/**
	 * @see	#getOperatorName(int)
	 * @return a list of Toc objects for cycle policies sorted by company name
	 */
	public static List<Toc> getSortedOperatorsForCyclePolicy()
	{
		// The list is sorted once and cached, and later calls reuse it for as long as it is
		// non-empty.
		if (NullOrEmptyChecker.isEmpty(sortedOperatorsForCyclePolicy))
		{
			sortedOperatorsForCyclePolicy = Toc
					.getValue(TocType.CYCLE_POLICY);
			Collections.sort(sortedOperatorsForCyclePolicy,
					TOC_NAME_COMPARATOR);
		}

		return sortedOperatorsForCyclePolicy;
	}
}
