/*
 * Identifies a journey whose real-time calling points are wanted, by its origin and destination
 * stations and its departure and arrival times. All four are private properties that stay null
 * until set.
 */
package uk.co.welnovel.nre.webservice;

import java.util.Date;

import uk.co.welnovel.nre.data.Station;

/**
 * No setter validates or copies its argument. The Date objects are stored by reference, so later
 * changes to a passed Date show through in this request.
 */
public class RealtimeCallingPointsRequest
{
    ////////////////
    // Variables
    ////////////////

    /// Journey stations
    private Station originStation, destinationStation;

    /// Departure and arrival times
    private Date departureTime, arrivalTime;

    ////////////////////
    // Property access
    ////////////////////

    public Date getArrivalTime()
    {
        return arrivalTime;
    }

    public Date getDepartureTime()
    {
        return departureTime;
    }

    public Station getDestinationStation()
    {
        return destinationStation;
    }

    public Station getOriginStation()
    {
        return originStation;
    }

    public void setArrivalTime(Date arrivalTime)
    {
        this.arrivalTime = arrivalTime;
    }

    public void setDepartureTime(Date departureTime)
    {
        this.departureTime = departureTime;
    }

    public void setDestinationStation(Station destinationStation)
    {
        this.destinationStation = destinationStation;
    }

    public void setOriginStation(Station originStation)
    {
        this.originStation = originStation;
    }
}
