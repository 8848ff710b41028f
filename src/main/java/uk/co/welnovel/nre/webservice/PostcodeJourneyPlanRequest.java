/*
 * Holds every parameter of a journey-plan query that begins or ends at a postcode. It stores the
 * postcode and which end of the journey it replaces, plus optional origin and destination
 * stations. It also holds stations to travel via or avoid, interchange stations to use or exclude,
 * and outward and inward times with how each time is read. Passenger counts, fare class,
 * railcards, a real-time enquiry type and a stations-only flag complete it. The object is a
 * mutable bean filled through setters. Getters return the stored lists themselves, so a caller
 * that changes a returned list changes this request too.
 */
package uk.co.welnovel.nre.webservice;

import java.util.ArrayList;
import java.util.Date;

import uk.co.welnovel.nre.data.Fare;
import uk.co.welnovel.nre.data.Station;

public class PostcodeJourneyPlanRequest
{
    ////////////////
    // Variables
    ////////////////

    private String postcode;
    /**
     * Starts true, so the postcode stands for the origin unless setOriginPostcode(false) is
     * called. Unlike the other fields this one has package access, so classes in this package can
     * also set it directly.
     */
    boolean isOriginPostcode = true;

    /// List of interchange stations
    private ArrayList<Station> interchangeStations;

    /// Departure or arrival times?
    private Date outwardTime, inwardTime;
    /**
     * Both modes start as FIRST_TRAIN_OF_DAY, so a request whose times were never set still
     * carries a mode for each direction.
     */
    private TimeModeEnum outwardTimeMode = TimeModeEnum.FIRST_TRAIN_OF_DAY, inwardTimeMode = TimeModeEnum.FIRST_TRAIN_OF_DAY;

    private Station originStation;
    private Station destinationStation;
    /**
     * Like the interchange lists, these stay null until a setter supplies a list; only the
     * railcard list is created with the request.
     */
    private ArrayList<Station> viaStations, notViaStations;

    /**
     * Exclude interchange station(s) on journey.
     */
    private ArrayList<Station> excludedInterchangeStations;


    // Return station details only, no plan results?
    private boolean returnStationsOnly = false;

    // Set real-time enquiry details
    public enum RealtimeEnquiryType
    {
        STANDARD,
        CHECK_ALTERNATIVES
    }

    /**
     * Starts as STANDARD; CHECK_ALTERNATIVES is the only other value.
     */
    private RealtimeEnquiryType realtimeEnquiry = RealtimeEnquiryType.STANDARD;

    // Set ticket requirements
    private int adult = -1, child = -1;

    /**
     * Fare class starts as ANY, so no class is chosen unless a caller sets one.
     */
    private Fare.FareClass fareClass = Fare.FareClass.ANY;
    /**
     * Created with the request, so getRailcardIndexByCode can walk it at once; setRailcard
     * replaces this list with whatever list it is given.
     */
    private ArrayList<RailcardRequest> railcard = new ArrayList<RailcardRequest>();

    /**
     * Returns the position of the first railcard whose code equals the given code, or -1 if none
     * does. With codes ["A", "B", "A"], passing "A" gives 0 and "B" gives 1. The stored code's
     * equals is called with the argument, so a null argument matches nothing and gives -1.
     */
    public int getRailcardIndexByCode(String code)
    {
        // This size check only skips the loop; an empty list reaches the final return -1 just as a
        // list with no match does.
        if(railcard.size() > 0)
        {
            int index = 0;
            for(RailcardRequest r : this.railcard)
            {
                if(r.code.equals(code))
                    return index;
                // The for-each loop has no counter, so index is advanced by hand after each
                // non-matching entry to stay in step with the list position.
                ++index;
            }
        }
        return -1;
    }

    /**
     * An inner, non-static class, so each instance is tied to an enclosing request object. Each
     * instance pairs one railcard code with how many of that card apply.
     */
    public class RailcardRequest
    {
        public RailcardRequest(String code)
        {
            this.code = code;
        }

        public String code;
        /**
         * Count starts at 1, so adding a railcard without setting a count means one card of that
         * code.
         */
        public int count = 1;
    }


    public Station getDestinationStation()
    {
        return destinationStation;
    }

    public ArrayList<Station> getExcludedInterchangeStations()
    {
        return excludedInterchangeStations;
    }

    public ArrayList<Station> getInterchangeStations()
    {
        return interchangeStations;
    }

    public Date getInwardTime()
    {
        return inwardTime;
    }

    public TimeModeEnum getInwardTimeMode()
    {
        return inwardTimeMode;
    }

    /**
     * Stations not to stop at.
     */
    public ArrayList<Station> getNotViaStations()
    {
        return notViaStations;
    }

    public Station getOriginStation()
    {
        return originStation;
    }

    public Date getOutwardTime()
    {
        return outwardTime;
    }

    public TimeModeEnum getOutwardTimeMode()
    {
        return outwardTimeMode;
    }

    public String getPostcode()
    {
        return postcode;
    }


    public ArrayList<Station> getViaStations()
    {
        return viaStations;
    }


    public boolean isOriginPostcode()
    {
        return isOriginPostcode;
    }

    public void setDestinationStation(Station destinationStation)
    {
        this.destinationStation = destinationStation;
    }

    /**
     * Exclude interchange station(s) on journey.
     */
    public void setExcludedInterchangeStations(ArrayList<Station> excludedInterchangeStations)
    {
        this.excludedInterchangeStations = excludedInterchangeStations;
    }

    public void setInterchangeStations(ArrayList<Station> interchangeStations)
    {
        this.interchangeStations = interchangeStations;
    }

    public void setInwardTime(Date inwardTime)
    {
        this.inwardTime = inwardTime;
    }

    public void setInwardTimeMode(TimeModeEnum inwardTimeMode)
    {
        this.inwardTimeMode = inwardTimeMode;
    }

    /**
     * Stations not to stop at.
     */
    public void setNotViaStations(ArrayList<Station> notViaStations)
    {
        this.notViaStations = notViaStations;
    }

    public void setOriginPostcode(boolean isOriginPostcode)
    {
        this.isOriginPostcode = isOriginPostcode;
    }

    public void setOriginStation(Station originStation)
    {
        this.originStation = originStation;
    }

    public void setOutwardTime(Date outwardTime)
    {
        this.outwardTime = outwardTime;
    }

    public void setOutwardTimeMode(TimeModeEnum outwardTimeMode)
    {
        this.outwardTimeMode = outwardTimeMode;
    }

    public void setPostcode(String postcode)
    {
        this.postcode = postcode;
    }


    public void setViaStations(ArrayList<Station> viaStations)
    {
        this.viaStations = viaStations;
    }

    public boolean isReturnStationsOnly()
    {
        return returnStationsOnly;
    }

    public void setReturnStationsOnly(boolean returnStationsOnly)
    {
        this.returnStationsOnly = returnStationsOnly;
    }

    public RealtimeEnquiryType getRealtimeEnquiry()
    {
        return realtimeEnquiry;
    }

    public void setRealtimeEnquiry(RealtimeEnquiryType realtimeEnquiry)
    {
        this.realtimeEnquiry = realtimeEnquiry;
    }

    public int getAdult()
    {
        return adult;
    }

    public void setAdult(int adult)
    {
        this.adult = adult;
    }

    public int getChild()
    {
        return child;
    }

    public void setChild(int child)
    {
        this.child = child;
    }

    public Fare.FareClass getFareClass()
    {
        return fareClass;
    }

    public void setFareClass(Fare.FareClass fareClass)
    {
        this.fareClass = fareClass;
    }

    public ArrayList<RailcardRequest> getRailcard()
    {
        return railcard;
    }

    public void setRailcard(ArrayList<RailcardRequest> railcard)
    {
        this.railcard = railcard;
    }

    /**
     * Names four kinds of station constraint; no field or method of this class stores or reads a
     * value of this type.
     */
    public enum AdvancedMode
    {
        VIA,
        NOT_VIA,
        INCLUDE_INTERCHARGE,
        EXCLUDE_INTERCHARGE
    }

    /**
     * How the outward or inward time should be interpreted.
     * <ul>
     * <li>Arriving before: ARRIVE_BY
     * <li>Departing after: DEPART_BY
     * <li>First or last train of day: FIRST_TRAIN_OF_DAY, LAST_TRAIN_OF_DAY
     * </ul>
     */
    public enum TimeModeEnum
    {
        /**
         * Values for outwardTimeMode and inwardTimeMode; each direction keeps its own mode
         * alongside its own Date.
         */
        ARRIVE_BY, DEPART_BY, FIRST_TRAIN_OF_DAY, LAST_TRAIN_OF_DAY
    }
}
