/*
 * Chooses the disruption message and icon for a service details page. A TRANSFER service whose
 * boarding or destination station passes checkLTSExists gets a fixed Underground advisory in light
 * blue. Any other service gets the message of the calling point at the user's boarding station,
 * taken from the stored reason code list or from free text and coloured red when that point is
 * cancelled. When no message is found, the model is returned with nothing set.
 */
package uk.co.welnovel.nre.util.liveTrains;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.data.JourneyPlan;
import uk.co.welnovel.nre.data.ReasonCodeList;
import uk.co.welnovel.nre.data.ServiceDetails;
import uk.co.welnovel.nre.model.liveTrains.DisruptionMessageModel;
import uk.co.dravovo.google.R;

public final class ServiceDetailHelper {

	private ServiceDetailHelper() {
		
	}
	
	private static final String COLOUR_LIGHT_BLUE = "#165795";
	private static final String COLOUR_RED = "#e61921";
	private static final String LONDON_UNDERGROUND_ADVISORY_TEXT = "During times when the London Underground Network is closed customers are advised to use either Taxis or the Night Bus Network to continue their journey.";
	
	/**
	 * Only the first calling point at the boarding station is used; the loop stops there even if
	 * that point has no message, so later points are never tried.
	 */
	public static DisruptionMessageModel getDisruptionInformationForPage(ServiceDetails sd){		
		
		DisruptionMessageModel disruptionMessageModel = new DisruptionMessageModel();		
		
		if(!isEligibleForLUAdvisoryMessage(sd)){
			ReasonCodeList reasonCodeList = NREApp.getDatabase().loadReasonCodeList();

			for(ServiceDetails.CallingPoint cp : sd.getCallingPoints()){
				if (isCallingPointStationIsSameAsUserBoardingStation(sd, cp)) {
					String disruptionMessage = getDisruptionMessageFromCallingPoint(reasonCodeList, cp);
					if(disruptionMessage != null && !disruptionMessage.equals("")){
						if (cp.isCancelled()) {
							// show as color red
							disruptionMessageModel.setDisruptionMessage("<font color=\"" + COLOUR_RED + "\">" + disruptionMessage + "</font>");
							disruptionMessageModel.setImageIcon(R.drawable.icon_alert_p1_large);
						} else {							
							disruptionMessageModel.setDisruptionMessage(disruptionMessage);
							disruptionMessageModel.setImageIcon(R.drawable.icon_alert_p2_large);
						}
					}
					break;
				}
			}
		}else{
			disruptionMessageModel.setDisruptionMessage("<font color=\"" + COLOUR_LIGHT_BLUE + "\">" + LONDON_UNDERGROUND_ADVISORY_TEXT + "</font>");
			disruptionMessageModel.setImageIcon(R.drawable.icon_alert_update_small);
		}
		
		return disruptionMessageModel;
	}
	
	private static boolean isCallingPointStationIsSameAsUserBoardingStation(ServiceDetails sd, ServiceDetails.CallingPoint cp) {
		// Compares stations by CRS only; a missing calling point station or boarding station
		// counts as no match.
		return ((cp.getStation() != null) && (sd.getBoardStation() != null) && cp.getStation().getCRS().equals(sd.getBoardStation().getCRS()));
	}

	private static boolean isEligibleForLUAdvisoryMessage(ServiceDetails sd) {
		// Short-circuits, so a service that is not a TRANSFER never queries the database; for a
		// TRANSFER, both the boarding and destination stations must be non-null.
		return (sd.getTravelMode() == JourneyPlan.TravelModeEnum.TRANSFER) && 
				(
				NREApp.getDatabase().checkLTSExists(sd.getBoardStation().getCRS())
				|| NREApp.getDatabase().checkLTSExists(sd.getDestinationStation().getCRS())
				);	
	}
	
	private static String getDisruptionMessageFromCallingPoint(ReasonCodeList reasonCodeList, ServiceDetails.CallingPoint callingPoint) {
		String disruptionMessage = null;
		// A positive reason code takes precedence; if that code is not in the list, the result is
		// null even when free text exists, and free text is used only when the code is not
		// positive or the list is null.
		if (callingPoint.getDisruptionReason() > 0 && reasonCodeList != null) {
			ReasonCodeList.ReasonCode reasonCode = reasonCodeList.get(callingPoint.getDisruptionReason());
			if(reasonCode != null){
				disruptionMessage = (callingPoint.isCancelled()) ? reasonCode.getCancelReason() : reasonCode.getLateReason();
			}
		} else if (callingPoint.getDisruptionText() != null && !callingPoint.getDisruptionText().trim().equals("")) {
			disruptionMessage = callingPoint.getDisruptionText();
		}
		return disruptionMessage;
	}
}
