/*
 * Has the same fields and defaults as ArrivalBoardRequest; only the class differs.
 */
package uk.co.welnovel.nre.webservice;

public class DepartureBoardRequest extends ArrivalBoardRequest {
	
}
