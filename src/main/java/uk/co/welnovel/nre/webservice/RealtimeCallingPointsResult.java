/*
 * Holds the answer to a real-time calling-points query. It carries the journey's end stations and
 * times, the list of calling points, the time the data was generated, and the response status with
 * details. Each RealtimeCallingPoint keeps scheduled, estimated and actual times for one stop.
 * toServiceDetailsCallingPoint turns that stop into a ServiceDetails.CallingPoint, so real-time
 * stops can be used where the service-details model is expected.
 */
package uk.co.welnovel.nre.webservice;

import java.util.ArrayList;
import java.util.Date;

import uk.co.welnovel.nre.data.ServiceDetails;
import uk.co.welnovel.nre.data.Station;

public class RealtimeCallingPointsResult
{
    public static class RealtimeCallingPoint
    {
        public Station station;
        public Date scheduledArrivalTime, scheduledDepartureTime;
        public Date estimatedArrivalTime, estimatedDepartureTime;
        public Date actualArrivalTime, actualDepartureTime;
        public String platform;
        public String disruptionText;

        /**
         * Both flags start false, so a stop is treated as running and certain unless a parser sets
         * them.
         */
        public boolean cancelled = false;
        public boolean isUncertain = false;

        /**
         * Builds a new CallingPoint and hands each field of this stop to the matching setter,
         * passing Station and Date references rather than copies. This class has no pass, delay,
         * disruption-reason or join/divide data, so unlike ServiceDetailsResult.ServiceLocation it
         * calls none of those setters.
         */
        public ServiceDetails.CallingPoint toServiceDetailsCallingPoint()
        {
            ServiceDetails.CallingPoint cP = new ServiceDetails.CallingPoint();

            cP.setStation(this.station);
            cP.setPlatform(this.platform);

            cP.setScheduledArrivalTime(this.scheduledArrivalTime);
            cP.setEstimatedArrivalTime(this.estimatedArrivalTime);
            cP.setActualArrivalTime(this.actualArrivalTime);

            cP.setScheduledDepartureTime(this.scheduledDepartureTime);
            cP.setEstimatedDepartureTime(this.estimatedDepartureTime);
            cP.setActualDepartureTime(this.actualDepartureTime);

            cP.setDisruptionText(this.disruptionText);
            cP.setUncertain(this.isUncertain);
            cP.setCancelled(this.cancelled);

            return cP;
        }
    }

    public Station originStation;
    public Station destinationStation;

    public Date departureTime;
    public Date arrivalTime;
    public ArrayList<RealtimeCallingPoint> realtimeCallingPoints;

    public Date generatedTime;

    public NREWebService.ResponseEnum response;
    public String responseDetails;
}
