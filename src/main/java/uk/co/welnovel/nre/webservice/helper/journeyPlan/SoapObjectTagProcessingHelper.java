/*
 * Static helpers that pull pieces out of leg SoapObjects. They join London Underground messages,
 * collect station instants into a lazily created list, and turn a list of instants into a readable
 * station list using names from the app database. The private constructor prevents instantiation.
 */
package uk.co.welnovel.nre.webservice.helper.journeyPlan;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.data.JourneyLegInstants;
import uk.co.welnovel.nre.data.NREDatabase;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.util.general.DateTimeFormattingHelper;

public final class SoapObjectTagProcessingHelper {

	public static final String SINGLE_SPACE_STRING = " ";


	private SoapObjectTagProcessingHelper(){}

	/**
	 * Returns an empty string when the tag is absent. Otherwise each message child whose text is
	 * not exactly anyType{} is appended followed by a space, so messages "A" and "B" give "A B ".
	 */
	public static String getLondonUndergroundMessage (SoapObject processedLeg){
		
		StringBuffer message = new StringBuffer("");
		
		if (processedLeg.hasProperty("undergroundTravelInformation")){
		
			SoapObject undergroundInfo = 	(SoapObject) processedLeg.getPropertySafely("undergroundTravelInformation");

			
			for (int i=0 ; i< undergroundInfo.getPropertyCount(); i++){
				
				PropertyInfo pi = new PropertyInfo();
				
				undergroundInfo.getPropertyInfo(i, pi);
				
				if ("message".equals(pi.getName())) {
					
					if(!"anyType{}".equals(undergroundInfo.getPropertyAsString(i))) {
						
						message.append(undergroundInfo.getPropertyAsString(i) + SINGLE_SPACE_STRING);
						
					}
					
				}
			}
		}
		
		return message.toString();
		
	}

	/**
	 * A null soapInstants, or one lacking a CRS or scheduled time, returns jli unchanged, which
	 * may still be null. A list is created only when an instant is actually added.
	 */
	public static ArrayList<JourneyLegInstants> getUpdatedLegInstanceList(SoapObject soapInstants,
			ArrayList<JourneyLegInstants> jli) throws ParseException{
		
		JourneyLegInstants newInstants;
		
		if (soapInstants != null){
			
			newInstants = translateInstants(soapInstants);
		
			jli = addInstantsToList(jli, newInstants);
		}
		
		return jli;
		
	}
	
	private static JourneyLegInstants translateInstants(SoapObject instantsSO) throws ParseException{
		
		String stationCRS = instantsSO.getPrimitivePropertySafelyAsString("stationCRS");
		Date instantDate = 
				DateTimeFormattingHelper.getDateForFullDateFormatStringFromZeroPosition(instantsSO.getPrimitivePropertySafelyAsString("scheduledTime"));

		
		JourneyLegInstants jlis = null;
		
		// Both values must be present; otherwise null is returned and addInstantsToList adds
		// nothing.
		if (stationCRS != null && instantDate != null){
			
			jlis = new JourneyLegInstants();
			
			jlis.setInstantCRS(stationCRS);
			jlis.setInstantDate(instantDate);
		}
		
		return jlis;
	}
	
	private static ArrayList<JourneyLegInstants> addInstantsToList(ArrayList<JourneyLegInstants> jli, JourneyLegInstants jlis){
		
	
		if (jlis != null){
			
			if (jli == null){
				jli = new ArrayList<JourneyLegInstants>();
			}
			
			jli.add(jlis);
		}
		
	
		return jli;
	}
	
	
	/**
	 * Names are looked up by CRS and joined with " and ", so instants for X, Y and Z give "X and Y
	 * and Z". A null or empty list gives null.
	 */
	public static String getStationInstantsDescription(List<JourneyLegInstants> instantsList){
		
		String stationInstantsDescription = null;

		if (instantsList != null){
			
			NREDatabase database = NREApp.getDatabase();
			
			for (JourneyLegInstants jli: instantsList){
				
				Station  instantsStation = new Station(database.getStationNameByCRSMapping(jli.getInstantCRS()), jli.getInstantCRS());
				
				if (stationInstantsDescription == null){
					// this is the first station
					
					stationInstantsDescription = instantsStation.getName();
				} else {
					
					stationInstantsDescription += " and " + instantsStation.getName();
				}
			}
		}
		
		return stationInstantsDescription;
	}
}
