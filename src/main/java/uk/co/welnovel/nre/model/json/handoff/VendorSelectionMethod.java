/*
 * Wraps one selection-method choice, which is USER_PREFERRED until a setter replaces it.
 */
package uk.co.welnovel.nre.model.json.handoff;

public class VendorSelectionMethod {
	private VendorSelectionMethodEnum name = VendorSelectionMethodEnum.USER_PREFERRED;

	public VendorSelectionMethodEnum getName() {
		return name;
	}

	public void setName(VendorSelectionMethodEnum name) {
		this.name = name;
	}
}
