package uk.co.welnovel.nre.jni;

/**
 * Defines possible enviromental values.
 */
public enum Environments {
	/**
	 * Live is ordinal 0; declaration order fixes every constant's ordinal.
	 */
	Live,
	Staging,
	Integration,
	Pfix
}
