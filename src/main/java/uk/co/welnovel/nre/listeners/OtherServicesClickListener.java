/*
 * Callback for a click that hands over a set of journey search parameters.
 */
package uk.co.welnovel.nre.listeners;

import uk.co.welnovel.nre.model.ExtendedJourneyPlanner;

public interface OtherServicesClickListener {

	void onOtherServicesClicked(ExtendedJourneyPlanner journeyPlanner);
}
