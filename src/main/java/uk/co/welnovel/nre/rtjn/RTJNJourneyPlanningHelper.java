/*
 * Requests a realtime journey plan between two stations and turns the first result into a user
 * notification. callRealRealtimeWebservice builds a SOAP envelope from the user's settings, sends
 * it through JourneyPlannerWebService and hands the reply to
 * RTJNJourneyPlannerResponseParsingHelper. If a journey comes back, it passes the text from
 * RTJNNotifiacationGenerator to RTJNSendNotificationHelper. Parse and I/O failures are reported as
 * debug notifications instead of being thrown.
 */
package uk.co.welnovel.nre.rtjn;

import android.util.Log;

import java.io.IOException;
import java.text.ParseException;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.xmlpull.v1.XmlPullParserException;

import uk.co.welnovel.nre.jni.ServiceType;
import uk.co.welnovel.nre.util.UserSettingHelper;
import uk.co.welnovel.nre.util.general.DateTimeFormattingHelper;
import uk.co.welnovel.nre.webservice.JourneyPlannerWebService;
import uk.co.welnovel.nre.webservice.NREWebService;

public final class RTJNJourneyPlanningHelper {

    private static final boolean IS_AUTH_REQUIRED = true;
    private static final boolean IS_JSON = false;

    /**
     * The format arguments fill in, in order: origin CRS, destination CRS, departure time, the
     * direct-trains flag and the overtaken-trains flag. The realtime enquiry is fixed to
     * CHECK_ALTERNATIVES and raw realtime info to true.
     */
    private static final String SOAP_REAL_REALTIME_JOURNEY_PLAN =
            "<jpd:RealtimeJourneyPlanRequest><jpd:origin> <com:stationCRS>%s</com:stationCRS></jpd:origin><jpd:destination><com:stationCRS>%s</com:stationCRS></jpd:destination><jpd:realtimeEnquiry>CHECK_ALTERNATIVES</jpd:realtimeEnquiry>" +
                    "<jpd:outwardTime><jpd:departBy>%s</jpd:departBy></jpd:outwardTime> <jpd:directTrains>%s</jpd:directTrains><jpd:overtakenTrains>%s</jpd:overtakenTrains><jpd:rawRealtimeInfo>true</jpd:rawRealtimeInfo></jpd:RealtimeJourneyPlanRequest>";

    /**
     * This class can not be instantiated....
     */
    private RTJNJourneyPlanningHelper() {

    }

    /**
     * Does nothing when either CRS is null or empty, and makes the network call on the calling
     * thread.
     */
    public static void callRealRealtimeWebservice(String originCrs, String destinationCrs) {
        if (StringUtils.isNoneEmpty(originCrs, destinationCrs)) {
            String request = getRequestString(originCrs, destinationCrs);
            NREWebService webservice = new JourneyPlannerWebService();
            try {
                String realtimeResponse = webservice.callWebService(ServiceType.RealtimeJourneyPlanner, "", request, IS_AUTH_REQUIRED, IS_JSON);
                Log.d("RTJN Response : ", "" + realtimeResponse);
                RTJNRealtimeJourneyResponse journeyPlan = RTJNJourneyPlannerResponseParsingHelper.getFirstRealJourneyFromResponse(realtimeResponse);
                if (journeyPlan != null) {
                    String notificationMessage = RTJNNotifiacationGenerator.generateNotification(journeyPlan);
                    // The origin and the first leg's alighting CRS are passed along with the
                    // message.
                    RTJNSendNotificationHelper.notifyForNextJourney(notificationMessage, originCrs, journeyPlan.getFirstLegDestinationCRS());
                }
            } catch (XmlPullParserException e) {
                RTJNSendNotificationHelper.notifyUserWhenDebugOptionOn(e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                RTJNSendNotificationHelper.notifyUserWhenDebugOptionOn(e.getMessage());
                e.printStackTrace();
            } catch (ParseException e) {
                RTJNSendNotificationHelper.notifyUserWhenDebugOptionOn(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private static String getRequestString(String originCrs, String destinationCrs) {

        // The departure time is now plus the user's chosen offset plus 3 minutes, so an offset of
        // 10 at 08:00 asks for trains departing by 08:13.
        DateTime dateTime = DateTime.now().plusMinutes(GeoFencingSharedPreferenceHelper.getNextTrainAfterSelection() + 3);

        boolean directTrain = UserSettingHelper.isDirectTrain();
        boolean overtakenTrains = UserSettingHelper.isOvertakenTrains();

        String realRealtimeJourneyPlan = String.format(
                SOAP_REAL_REALTIME_JOURNEY_PLAN,
                originCrs,
                destinationCrs,
                DateTimeFormattingHelper.getFullDateFormatString(dateTime.toDate()),
                String.valueOf(directTrain),
                String.valueOf(overtakenTrains)
        );
        // Wraps the request body in a SOAP envelope that declares the soapenv, jpd and com
        // namespace prefixes the body uses.
        String requestString = String.format("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:jpd=\"http://www.thalesgroup.com/ojp/jpdlr\" xmlns:com=\"http://www.thalesgroup.com/ojp/common\"><soapenv:Header/><soapenv:Body>%s</soapenv:Body></soapenv:Envelope>", realRealtimeJourneyPlan);
        return requestString;

    }


}
