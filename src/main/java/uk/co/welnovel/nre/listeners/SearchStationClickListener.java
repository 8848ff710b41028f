/*
 * Callback for a station search click, carrying no data.
 */
package uk.co.welnovel.nre.listeners;

public interface SearchStationClickListener {

	void onSearchStationClicked();
}
