/*
 * One leg of a cycle policy query: an operator code, boarding and alighting codes with times, and
 * optional origin and destination instants. CyclingWebService writes each of these into the leg's
 * XML.
 */
package uk.co.welnovel.nre.webservice;

import java.util.ArrayList;
import java.util.Date;

import uk.co.welnovel.nre.data.JourneyLegInstants;

public class CyclePolicyLeg {
	// legs of request
	public String opCode;
	public String boardCRS;
	public Date boardTime;
	public String alightCRS;
	public Date alightTime;
	
	/**
	 * Either list may be null. A null list adds no origin or destination elements.
	 */
	public ArrayList<JourneyLegInstants> originInstantslist;
	public ArrayList<JourneyLegInstants> destInstantsList;
	
}
