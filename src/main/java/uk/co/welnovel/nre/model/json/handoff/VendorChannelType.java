package uk.co.welnovel.nre.model.json.handoff;

/**
 * Each constant's string equals its own name, so toString() gives, for example, "MOBILE_WEB_APP".
 */
public enum VendorChannelType {
	/**
	 * Traffic from a desktop PC or laptop.
	 */
	DESKTOP("DESKTOP"),

	/**
	 * Traffic from a mobile device.
	 */
	MOBILE("MOBILE"),

	/**
	 * Traffic from a web app listed under the vendor's mobile portal.
	 */
	MOBILE_WEB_APP("MOBILE_WEB_APP");

	private String channelType;

	VendorChannelType(String channelType) {
		this.channelType = channelType;
	}

	/**
	 * Returns the channel type string, not a version number.
	 */
	public String getChannelType() {
		return channelType;
	}

	@Override
	public String toString() {
		return this.getChannelType();
	}

}
