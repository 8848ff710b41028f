/*
 * Holds the stops of one train service: its origin and destination, departure and arrival times,
 * the list of ServiceLocation entries, and when the data was generated. Each ServiceLocation
 * records one stop's scheduled, estimated and actual times, platform, status flags, a numeric
 * disruption reason, and the services the train joins or divides into.
 * toServiceDetailsCallingPoint copies all of that into a ServiceDetails.CallingPoint. The stop
 * fields are public and also wrapped by getters and setters, so writing through either route
 * changes the same value.
 */
package uk.co.welnovel.nre.webservice;

import java.util.ArrayList;
import java.util.Date;

import uk.co.welnovel.nre.data.ServiceDetails;
import uk.co.welnovel.nre.data.Station;

public class ServiceDetailsResult
{
    /**
     * Static nested class, so locations can be created on their own without an enclosing
     * ServiceDetailsResult.
     */
    public static class ServiceLocation
    {
        public Station station;
        public Date actualArrivalTime;
        public Date actualDepartureTime;
        /**
         * Zero is the starting value when no reason has been set; the int is passed unchanged to
         * the CallingPoint during conversion.
         */
        public int disruptionReason = 0;
        public Date estimatedArrivalTime;
        public Date estimatedDepartureTime;
        public String platform;
        public Date scheduledArrivalTime;
        public Date scheduledDepartureTime;

        /**
         * Does the service only pass this calling point?
         */
        public boolean isPass = false, isUncertain = false;

        /**
         * Is type delayed?
         */
        public boolean isTypeDelayed = false;

        /**
         * Cancelled / will-not-call
         */
        public boolean cancelled = false;

        /**
         * Service this train joins
         */
        public String trainJoinServiceID;
        /**
         * Together with trainJoinServiceID, these describe the service this train joins; all three
         * stay null unless set.
         */
        public Station trainJoinOrigin;
        public Station trainJoinDestination;

        /**
         * Service this train divides into
         */
        public String trainDivideServiceID;
        /**
         * Together with trainDivideServiceID, these describe the service this train divides into;
         * all three stay null unless set.
         */
        public Station trainDivideOrigin;
        public Station trainDivideDestination;

        public Station getTrainDivideDestination()
        {
            return trainDivideDestination;
        }

        public void setTrainDivideDestination(Station trainDivideDestination)
        {
            this.trainDivideDestination = trainDivideDestination;
        }

        public Date getActualArrivalTime()
        {
            return actualArrivalTime;
        }

        public void setActualArrivalTime(Date actualArrivalTime)
        {
            this.actualArrivalTime = actualArrivalTime;
        }

        public Date getActualDepartureTime()
        {
            return actualDepartureTime;
        }

        public void setActualDepartureTime(Date actualDepartureTime)
        {
            this.actualDepartureTime = actualDepartureTime;
        }

        public int getDisruptionReason()
        {
            return disruptionReason;
        }

        public void setDisruptionReason(int disruptionReason)
        {
            this.disruptionReason = disruptionReason;
        }

        public Date getEstimatedArrivalTime()
        {
            return estimatedArrivalTime;
        }

        public void setEstimatedArrivalTime(Date estimatedArrivalTime)
        {
            this.estimatedArrivalTime = estimatedArrivalTime;
        }

        public Date getEstimatedDepartureTime()
        {
            return estimatedDepartureTime;
        }

        public void setEstimatedDepartureTime(Date estimatedDepartureTime)
        {
            this.estimatedDepartureTime = estimatedDepartureTime;
        }

        public String getPlatform()
        {
            return platform;
        }

        public void setPlatform(String platform)
        {
            this.platform = platform;
        }

        public Date getScheduledArrivalTime()
        {
            return scheduledArrivalTime;
        }

        public void setScheduledArrivalTime(Date scheduledArrivalTime)
        {
            this.scheduledArrivalTime = scheduledArrivalTime;
        }

        public Date getScheduledDepartureTime()
        {
            return scheduledDepartureTime;
        }

        public void setScheduledDepartureTime(Date scheduledDepartureTime)
        {
            this.scheduledDepartureTime = scheduledDepartureTime;
        }

        public Station getStation()
        {
            return station;
        }

        public void setStation(Station station)
        {
            this.station = station;
        }

        public boolean isPass()
        {
            return isPass;
        }

        /**
         * Named setIsPass here, while the conversion below calls setPass on the CallingPoint; both
         * write the same flag.
         */
        public void setIsPass(boolean isPass)
        {
            this.isPass = isPass;
        }

        public boolean isUncertain()
        {
            return isUncertain;
        }

        public void setIsUncertain(boolean isUncertain)
        {
            this.isUncertain = isUncertain;
        }

        public boolean isTypeDelayed()
        {
            return isTypeDelayed;
        }

        public void setIsTypeDelayed(boolean isTypeDelayed)
        {
            this.isTypeDelayed = isTypeDelayed;
        }

        public boolean isCancelled()
        {
            return cancelled;
        }

        public void setCancelled(boolean cancelled)
        {
            this.cancelled = cancelled;
        }

        public String getTrainJoinServiceID()
        {
            return trainJoinServiceID;
        }

        public void setTrainJoinServiceID(String trainJoinServiceID)
        {
            this.trainJoinServiceID = trainJoinServiceID;
        }

        public Station getTrainJoinOrigin()
        {
            return trainJoinOrigin;
        }

        public void setTrainJoinOrigin(Station trainJoinOrigin)
        {
            this.trainJoinOrigin = trainJoinOrigin;
        }

        public Station getTrainJoinDestination()
        {
            return trainJoinDestination;
        }

        public void setTrainJoinDestination(Station trainJoinDestination)
        {
            this.trainJoinDestination = trainJoinDestination;
        }

        public String getTrainDivideServiceID()
        {
            return trainDivideServiceID;
        }

        public void setTrainDivideServiceID(String trainDivideServiceID)
        {
            this.trainDivideServiceID = trainDivideServiceID;
        }

        public Station getTrainDivideOrigin()
        {
            return trainDivideOrigin;
        }

        public void setTrainDivideOrigin(Station trainDivideOrigin)
        {
            this.trainDivideOrigin = trainDivideOrigin;
        }

        /**
         * Creates a new CallingPoint and copies every field of this location into it: station,
         * platform, all six times, the four flags, the disruption reason, and both join and divide
         * triples. Station and Date references are shared rather than cloned, so later changes to
         * those objects show in both.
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

            // The flags are copied separately because each has its own CallingPoint setter; a flag
            // left out here would reach the CallingPoint only as that setter's default.
            cP.setCancelled(this.cancelled);
            cP.setPass(this.isPass);
            cP.setUncertain(this.isUncertain);
            cP.setTypeDelayed(this.isTypeDelayed);

            // Only the numeric reason is copied; this class holds no disruption text, unlike
            // RealtimeCallingPoint.
            cP.setDisruptionReason(this.disruptionReason);

            // The divide and join data each travel as a destination, origin and service id triple,
            // so all three must be copied to keep each one complete.
            cP.setTrainDivideDestination(this.trainDivideDestination);
            cP.setTrainDivideOrigin(this.trainDivideOrigin);
            cP.setTrainDivideServiceID(this.trainDivideServiceID);

            cP.setTrainJoinDestination(this.trainJoinDestination);
            cP.setTrainJoinOrigin(this.trainJoinOrigin);
            cP.setTrainJoinServiceID(this.trainJoinServiceID);

            return cP;
        }
    }

    /**
     * These top-level fields start null and have no accessors; parsers assign them directly.
     */
    public Station originStation;
    public Station destinationStation;

    public Date departureTime;
    public Date arrivalTime;
    public ArrayList<ServiceLocation> locations;

    /**
     * When was data generated?
     */
    public Date generatedTime;

    /**
     * Stores the given list itself without copying it, so later changes to that list show in this
     * result.
     */
    public void setLocations(ArrayList<ServiceLocation> locations)
    {
        this.locations = locations;
    }
}
