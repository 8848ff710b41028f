/*
 * Pairs a vendor name with how it was chosen; the selection method is created eagerly, so it
 * starts as USER_PREFERRED and stays non-null until replaced.
 */
package uk.co.welnovel.nre.model.json.handoff;

public class SelectedVendor {
	private String vendorName;
	private VendorSelectionMethod selectionMethod = new VendorSelectionMethod();

	public String getVendorName() {
		return vendorName;
	}

	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}

	public VendorSelectionMethod getSelectionMethod() {
		return selectionMethod;
	}

	public void setSelectionMethod(VendorSelectionMethod selectionMethod) {
		this.selectionMethod = selectionMethod;
	}

}
