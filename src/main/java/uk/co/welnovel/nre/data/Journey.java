/*
 * Holds one journey search. It stores the origin and destination stations, the outward and return
 * times with their modes, an advanced-mode station, fare class, passenger counts, railcards, and
 * the outward and inward result plans. Setting either end station notifies Observable listeners;
 * the other setters do not. Storing a non-null plan list first marks the plans that another plan
 * overtakes. The getAdExtra methods flatten plan, railcard and time data into comma-joined strings
 * of distinct values. The cheapest-plan methods return a plan's index by its fare total.
 */
package uk.co.welnovel.nre.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Observable;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.data.Fare.FareClass;
import uk.co.welnovel.nre.data.Railcards.Railcard;
import uk.co.welnovel.nre.webservice.PostcodeJourneyPlanRequest.AdvancedMode;
import uk.co.welnovel.nre.webservice.PostcodeJourneyPlanRequest.RealtimeEnquiryType;
import uk.co.welnovel.nre.webservice.PostcodeJourneyPlanRequest.TimeModeEnum;
import uk.co.dravovo.google.R;

public class Journey extends Observable implements Serializable, Cloneable {
	/**
	 * A fixed id keeps serialized journeys readable across class changes that Java serialization
	 * treats as compatible.
	 */
	private static final long serialVersionUID = -5831589750021379632L;
	
	private Long id;
	
	private Station stationFrom;
	
	private Station stationTo;
	
	private boolean isFavourite = false;
	
	private boolean isRecent = false;
	
	private Date lastUpdated;
	
	/**
	 * The outward results. setPlans replaces the whole list, and a null passed to it is stored as
	 * is.
	 */
	private ArrayList<JourneyPlan> plans = new ArrayList<JourneyPlan>();
	private Date outwardTime;
	private Date inwardTime;
	private TimeModeEnum outwardTimeMode;
	private TimeModeEnum inwardTimeMode;
	
	private Station stationAdvanced;
	private AdvancedMode advancedMode;
	
	private ArrayList<JourneyPlan> inwardPlans = new ArrayList<JourneyPlan>();
	
	private RealtimeEnquiryType realtimeEnquiry = RealtimeEnquiryType.STANDARD;
	
	private FareClass	fareClass = FareClass.ANY;
	
	private int fareAdultsCount = 1;
	
	private int fareChildrenCount;
	
	private ArrayList<Railcard> railcards = new ArrayList<Railcard>();
	
	/**
	 * Stays -1 until setNreJourneyId is called; toString prints it either way.
	 */
	private long nreJourneyId = -1;
	
	public Journey() {
		
	}
	
	public Journey(Long primaryKey) {
		id = primaryKey;
	}
	
	public static final int FAVOURITE_LIMIT = 5;
	public static final int RECENT_LIMIT = 5;
	
	public static int TYPE_FAVR = 1;
	public static int TYPE_RCNT = 2;

    /**
     * Holds the last result of getCheapestOutwardPlanId. Every call to that method recomputes it
     * and overwrites it.
     */
    private int cheapestOutwardPlanId = -1;
    private int cheapestInwardPlanId = -1;

    public Date getLastUpdated() {
		return lastUpdated;
	}

	public ArrayList<JourneyPlan> getPlans() {
		return plans;
	}

	public Date getOutwardTime() {
		return outwardTime;
	}

	public void setOutwardTime(Date outwardTime) {
		this.outwardTime = outwardTime;
	}

	public Date getInwardTime() {
		return inwardTime;
	}

	public void setPlans(ArrayList<JourneyPlan> plans) {
		// The overtaken flags are written onto the caller's JourneyPlan objects before the list is
		// stored.
		if (plans != null)
			calculateOvertaken(plans);
		this.plans = plans;
	}

	public void setInwardTime(Date inwardTime) {
		this.inwardTime = inwardTime;
	}
	
	public TimeModeEnum getInwardTimeMode() {
		return inwardTimeMode;
	}

	public void setInwardTimeMode(TimeModeEnum inwardTimeMode) {
		this.inwardTimeMode = inwardTimeMode;
	}

	public TimeModeEnum getOutwardTimeMode() {
		return outwardTimeMode;
	}

	public void setOutwardTimeMode(TimeModeEnum outwardTimeMode) {
		this.outwardTimeMode = outwardTimeMode;
	}
	
	public Long getId(){
		return id;
	}
	
	public Station getStationFrom(){
		return stationFrom;
	}
	
	public Station getStationTo(){
		return stationTo;
				
	}
	public boolean isFavourite() {
		return isFavourite;
	}

	public void setFavourite(boolean isFavourite) {
		this.isFavourite = isFavourite;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	public void setStationFrom(Station stationFrom) {
		this.stationFrom = stationFrom;
		// setChanged must come first, because without it notifyObservers does not call the
		// observers.
		this.setChanged();
		this.notifyObservers();
	}

	public void setStationTo(Station stationTo) {
		this.stationTo = stationTo;
		this.setChanged();
		this.notifyObservers();
	}

	public void setLastUpdated(Date lastUpdated) {
		this.lastUpdated = lastUpdated;
	}
	
	public Station getStationAdvanced() {
		return stationAdvanced;
	}

	public void setStationAdvanced(Station stationAdvanced) {
		this.stationAdvanced = stationAdvanced;
	}
	public AdvancedMode getAdvancedMode() {
		return advancedMode;
	}

	public void setAdvancedMode(AdvancedMode advancedMode) {
		this.advancedMode = advancedMode;
	}
	
	public String getIcon(){
		// Both stations must be non-null. Home to work gives "HO-WO", work to home gives "WO-HO",
		// and any other pair gives "FAV".
		if(getStationFrom().isHome() && getStationTo().isWork()) return "HO-WO";
		if(getStationFrom().isWork() && getStationTo().isHome()) return "WO-HO";
		return "FAV";
	}
	
	public int getIconResource(){
		if(this.isFavourite) return R.drawable.icon_favourite;
		return R.drawable.icon_recent;
	}
	
	@Override
	public String toString(){
		String result = "_id=" + this.getId() ;
		
		if(stationTo != null) result += "; stationTo(" + stationTo.toString() + ")";
		if(stationFrom != null) result += "; stationFrom(" + stationFrom.toString() + ")";
		if(stationAdvanced != null) result += "; stationAdvanced(" + stationAdvanced.toString() + ")";

		if (inwardTime != null)
			result += "; inwardTime=" + inwardTime.toString();
		if (outwardTime != null)
			result += "; outwardTime=" + outwardTime.toString();
		result += "; nreJourneyId=" + nreJourneyId;
		
		return result;
	}
	
	public RealtimeEnquiryType getRealtimeEnquiry() {
		return realtimeEnquiry;
	}

	public void setRealtimeEnquiry(RealtimeEnquiryType realtimeEnquiry) {
		this.realtimeEnquiry = realtimeEnquiry;
	}

	public ArrayList<JourneyPlan> getInwardPlans() {
		return inwardPlans;
	}

	public void setInwardPlans(ArrayList<JourneyPlan> inwardPlans) {
		if (inwardPlans != null)
			calculateOvertaken(inwardPlans);
		this.inwardPlans = inwardPlans;
	}
	
	// A plan is overtaken when another plan leaves at the same time or later but arrives earlier
	public void calculateOvertaken(ArrayList<JourneyPlan> plans) {
		// Every plan is compared with every other plan, so the cost is n squared, and every
		// departure and arrival must be non-null. Example: A leaves 10:00 and arrives 11:00, B
		// leaves 10:05 and arrives 10:50, so A is marked overtaken. A plan never overtakes itself,
		// because its arrival is not before its own. Flags are only ever set to true, never
		// cleared.
		boolean isOvertaken = false;

		for (JourneyPlan plan1 : plans) {
			isOvertaken = false;

			for (JourneyPlan plan2 : plans) {
				if ((plan2.getDeparture().after(plan1.getDeparture()) || plan2.getDeparture().equals(plan1.getDeparture()))
						&& plan2.getArrival().before(plan1.getArrival()))
					isOvertaken = true;
				// Once plan1 is marked, no further comparison can change the result, so the inner
				// loop stops.
				if (isOvertaken) {
					plan1.setOvertaken(true);
					break;
				}
			}
		}
	}

	public boolean isRecent() {
		return isRecent;
	}

	public void setRecent(boolean isRecent) {
		this.isRecent = isRecent;
	}

	// Get all plans' train operator codes
	public String getAdExtraTrainOperatorCodes() {
		// The HashSet removes duplicate code strings across the outward and inward plans. Its
		// iteration order is unspecified, so the order of the joined values is not fixed.
		HashSet<String> code = new HashSet<String>();
		String td;
		
		if (getPlans() != null) {
			for(JourneyPlan plan : getPlans()) {
				td = plan.getAdExtraTrainOperatorCodes();
				// Null and empty codes are skipped, so plans without codes add nothing to the
				// string.
				if ((td!=null) && !td.isEmpty())
					code.add(td);
			}
		}
		if (getInwardPlans() != null) {
			for(JourneyPlan plan : getInwardPlans()) {
				td = plan.getAdExtraTrainOperatorCodes();
				if ((td!=null) && !td.isEmpty())
					code.add(td);
			}
		}
		
		return NREApp.join(code, ",");			
	}
	
	public String getAdExtraTrainStatusCodes() {
		HashSet<String> code = new HashSet<String>();
		String td;
		
		if (getPlans() != null) {
			for(JourneyPlan plan : getPlans()) {
				td = plan.getAdExtraTrainStatusCodes();
				if ((td!=null) && !td.isEmpty())
					code.add(td);
			}
		}
		if (getInwardPlans() != null) {
			for(JourneyPlan plan : getInwardPlans()) {
				td = plan.getAdExtraTrainStatusCodes();
				if ((td!=null) && !td.isEmpty())
					code.add(td);
			}
		}
		
		return NREApp.join(code, ",");			
	}
	
	/**
	 * Covers outward plans only and adds each value without filtering. The Rtn variants below do
	 * the same over inward plans.
	 */
	public String getAdExtraDDs() {
		HashSet<String> code = new HashSet<String>();
		
		if (getPlans() != null) {
			for(JourneyPlan plan : getPlans()) {
				code.add(plan.getAdExtraDD());
			}
		}
		
		return NREApp.join(code, ",");			
	}
	
	public String getAdExtraMMs() {
		HashSet<String> code = new HashSet<String>();
		
		if (getPlans() != null) {
			for(JourneyPlan plan : getPlans()) {
				code.add(plan.getAdExtraMM());
			}
		}
		
		return NREApp.join(code, ",");			
	}
	
	public String getAdExtraYYYYs() {
		HashSet<String> code = new HashSet<String>();
		
		if (getPlans() != null) {
			for(JourneyPlan plan : getPlans()) {
				code.add(plan.getAdExtraYYYY());
			}
		}
		
		return NREApp.join(code, ",");			
	}
	
	public String getAdExtraHHMMs() {
		HashSet<String> code = new HashSet<String>();
		
		if (getPlans() != null) {
			for(JourneyPlan plan : getPlans()) {
				code.add(plan.getAdExtraHHMM());
			}
		}
		
		return NREApp.join(code, ",");			
	}
	
	/**
	 * Same as getAdExtraDDs, but over the inward plans.
	 */
	public String getAdExtraRtnDDs() {
		HashSet<String> code = new HashSet<String>();
		
		if (getInwardPlans() != null) {
			for(JourneyPlan plan : getInwardPlans()) {
				code.add(plan.getAdExtraDD());
			}
		}
		
		return NREApp.join(code, ",");			
	}
	
	public String getAdExtraRtnMMs() {
		HashSet<String> code = new HashSet<String>();
		
		if (getInwardPlans() != null) {
			for(JourneyPlan plan : getInwardPlans()) {
				code.add(plan.getAdExtraMM());
			}
		}
		
		return NREApp.join(code, ",");			
	}
	
	public String getAdExtraRtnYYYYs() {
		HashSet<String> code = new HashSet<String>();
		
		if (getInwardPlans() != null) {
			for(JourneyPlan plan : getInwardPlans()) {
				code.add(plan.getAdExtraYYYY());
			}
		}
		
		return NREApp.join(code, ",");			
	}
	
	public String getAdExtraRtnHHMMs() {
		HashSet<String> code = new HashSet<String>();
		
		if (getInwardPlans() != null) {
			for(JourneyPlan plan : getInwardPlans()) {
				code.add(plan.getAdExtraHHMM());
			}
		}
		
		return NREApp.join(code, ",");			
	}
	
	/**
	 * Compares the day of the month, the month and the year in the default time zone. For example,
	 * outward at 23:30 and inward at 00:15 the next day differ in day, so the result is true. If
	 * either time is null, the result is false.
	 */
	public boolean isOvernight() {
		if ((outwardTime != null) && (inwardTime != null)) {
			if ((outwardTime.getDate() != inwardTime.getDate()) || (outwardTime.getMonth() != inwardTime.getMonth())
					|| (outwardTime.getYear() != inwardTime.getYear()))
				return true;
			else
				return false;
		} else
			return false;
	}
	
	/**
	 * Applies the same test as isOvernight and encodes the result as "1" or an empty string.
	 */
	public String getAdExtraOvernight() {
		if ((outwardTime != null) && (inwardTime != null)) {
			if ((outwardTime.getDate() != inwardTime.getDate()) || (outwardTime.getMonth() != inwardTime.getMonth())
					|| (outwardTime.getYear() != inwardTime.getYear()))
				return "1";
			else
				return "";
		} else
			return "";
	}
 	
	public long getNreJourneyId() {
		return nreJourneyId;
	}

	public void setNreJourneyId(long nreJourneyId) {
		this.nreJourneyId = nreJourneyId;
	}

	public FareClass getFareClass() {
		return fareClass;
	}

	public void setFareClass(FareClass fareClass) {
		this.fareClass = fareClass;
	}

	public int getFareAdultsCount() {
		return fareAdultsCount;
	}

	public void setFareAdultsCount(int fareAdultsCount) {
		this.fareAdultsCount = fareAdultsCount;
	}

	public int getFareChildrenCount() {
		return fareChildrenCount;
	}

	public void setFareChildrenCount(int fareChildrenCount) {
		this.fareChildrenCount = fareChildrenCount;
	}

	public ArrayList<Railcard> getRailcards() {
		return railcards;
	}

	public void setRailcards(ArrayList<Railcard> railcards) {
		this.railcards = railcards;
	}
	public String getAdExtraRailcardCodes() {
		HashSet<String> code = new HashSet<String>();
		String r;
		
		if (getRailcards() != null) {
			for(Railcard railcard : getRailcards()) {
				r = railcard.getCode();
				if ((r!=null) && !r.isEmpty())
					code.add(r);
			}
		}
		
		return NREApp.join(code, ",");			
	}
	public String getAdExtraTimeModes() {
		HashSet<String> code = new HashSet<String>();
		// Only first-train and last-train modes add a value. Because a set is used, "first" on
		// both legs appears once.
		if (getOutwardTimeMode() != null) {
			if (getOutwardTimeMode().equals(TimeModeEnum.FIRST_TRAIN_OF_DAY))
				code.add("first");
			else if (getOutwardTimeMode().equals(TimeModeEnum.LAST_TRAIN_OF_DAY))
				code.add("last");
		}

		if (getInwardTimeMode() != null) {
			if (getInwardTimeMode().equals(TimeModeEnum.FIRST_TRAIN_OF_DAY))
				code.add("first");
			else if (getInwardTimeMode().equals(TimeModeEnum.LAST_TRAIN_OF_DAY))
				code.add("last");
		}
		
		return NREApp.join(code, ",");
	}

    // Returns the index of the cheapest plan among all the outward plans,
    // or -1 when no plan has a fare.
	public int getCheapestOutwardPlanId(boolean isSingleJourney) {
        // Resetting on each call means that a list with no priced plan returns -1 rather than an
        // earlier index.
        cheapestOutwardPlanId = -1;
		if (getPlans() == null)
			return cheapestOutwardPlanId;

        if (getPlans().size() > 0) {
            int cheapestPriceBuffer, planCounter;
            // A buffer of 0 means no priced plan has been seen yet, so the first fare found is
            // always taken.
            cheapestPriceBuffer = 0;
            planCounter = 0;

            for (JourneyPlan plan : getPlans()) {

                // Get chosen fare in the plan
                Fare cheapestFare;

                if (isSingleJourney)
                    cheapestFare = plan.getChosenSingleFare(getFareClass());
                else
                    cheapestFare = plan.getChosenReturnFare(getFareClass());

                // If new plan is cheaper than the buffer, retain the price and assign the plan.
                if (cheapestFare != null) {
                    // Example: totals 1200, none and 950 set the buffer to 1200 at index 0, skip
                    // index 1, then pick index 2 because 950 < 1200. Ties keep the earlier plan,
                    // since the test is a strict <.
                    if ((cheapestPriceBuffer == 0) || (cheapestFare.getTotalPrice() < cheapestPriceBuffer)) {
                        cheapestPriceBuffer = cheapestFare.getTotalPrice();
                        cheapestOutwardPlanId = planCounter;
                    }
                }

                // The counter advances for every plan, including plans without a fare, so the
                // result indexes getPlans() directly.
                planCounter += 1;
            }
        }

		return cheapestOutwardPlanId;
	}

    public void setCheapestOutwardPlanId(int CheapestPlanId) {
        this.cheapestOutwardPlanId = CheapestPlanId;
    }

    public int getCheapestInwardPlanId(boolean isSingleJourney) {
        // Mirrors getCheapestOutwardPlanId over the inward plans, using the same fare class and
        // the same tie rule.
        cheapestInwardPlanId = -1;
        if (getInwardPlans() == null)
            return cheapestInwardPlanId;

        if (getInwardPlans().size() > 0) {
            int cheapestPriceBuffer, planCounter;
            cheapestPriceBuffer = 0;
            planCounter = 0;

            for (JourneyPlan plan : getInwardPlans()) {

                // Get chosen fare in the plan
                Fare cheapestFare;

                if (isSingleJourney)
                    cheapestFare = plan.getChosenSingleFare(getFareClass());
                else
                    cheapestFare = plan.getChosenReturnFare(getFareClass());

                // If new plan is cheaper than the buffer, retain the price and assign the plan.
                if (cheapestFare != null) {
                    if ((cheapestPriceBuffer == 0) || (cheapestFare.getTotalPrice() < cheapestPriceBuffer)) {
                        cheapestPriceBuffer = cheapestFare.getTotalPrice();
                        cheapestInwardPlanId = planCounter;
                    }
                }

                planCounter += 1;
            }
        }

        return cheapestInwardPlanId;
    }

    public void setCheapestInwardPlanId(int cheapestInwardPlanId) {
        this.cheapestInwardPlanId = cheapestInwardPlanId;
    }

	// Find first valid inward plan
    public int getFirstInwardPlanId(Fare singleFare) {
        // Returns the position of the first inward plan whose fareExists accepts the given fare.
        // It returns -1 when no plan does, or when the list or the fare is null.
        int inwardPlanId = -1;
        if ((getInwardPlans() == null) || (singleFare == null))
            return inwardPlanId;

        if (getInwardPlans().size() > 0) {
            int planCounter = 0;

            for (JourneyPlan plan : getInwardPlans()) {
                if (plan.fareExists(singleFare)) {
                    inwardPlanId = planCounter;
                    break;
                }
                planCounter += 1;
            }
        }
        return inwardPlanId;
    }

    @Override
    public Object clone() {
        try {
            // Object.clone makes a shallow copy, so the clone shares its station, date and list
            // objects with the original.
            Object o = super.clone();
            return o;

        } catch (CloneNotSupportedException e) {
            // This is not reached in practice, because the class implements Cloneable.
            throw new InternalError(e.toString());
        }
    }


}
