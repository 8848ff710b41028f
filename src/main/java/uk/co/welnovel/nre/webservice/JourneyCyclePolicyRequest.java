/*
 * Holds the cycle-policy legs sent in a journey request.
 */
package uk.co.welnovel.nre.webservice;

import java.util.ArrayList;

public class JourneyCyclePolicyRequest {
	
	public ArrayList<CyclePolicyLeg> legs;
}
