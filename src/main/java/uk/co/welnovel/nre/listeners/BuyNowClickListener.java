/*
 * Callback for a buy now click, carrying no data.
 */
package uk.co.welnovel.nre.listeners;

public interface BuyNowClickListener {

	void onBuyNowClicked();
}
