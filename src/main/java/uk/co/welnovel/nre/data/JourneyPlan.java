/*
 * Holds one planned journey between two stations and derives display, fare and advert values from
 * it. It keeps scheduled and realtime departure and arrival times, the leg list, platforms, fares
 * and service bulletins. Delay, duration and change counts are computed from the times and legs,
 * with realtime values taking priority where they are set. Fare selection scans the fare list for
 * the cheapest single or return, optionally first class, and caches one result per direction until
 * a setter replaces it. The ad-extra getters reduce the plan to short strings, and the comparators
 * order plans by station distance.
 */
package uk.co.welnovel.nre.data;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;

import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.data.Fare.FareClass;
import uk.co.welnovel.nre.data.Fare.FareDirection;

public class JourneyPlan implements Serializable {

  public enum TravelModeEnum {
    CHECK_IN_TIME, DLR, DLR_LU, FERRY, HOVERCRAFT, LU, METRO, PLATFORM_CHANGE, REPLACEMENT_BUS, SCHEDULED_BUS, TAXI, TRAIN, TRAM, TRAMLINK, TRANSFER, UNDERGROUND, WALK_TUBE_DLR, WALK_DLR, WALK_TUBE, WALK;

    public String value() {
      return name();
    }

    /**
     * Uses the enum's valueOf, so the string must match a constant name exactly; an unknown name
     * throws IllegalArgumentException.
     */
    public static TravelModeEnum fromValue(String v) {
      return valueOf(v);
    }
  }

  public enum RealtimeClassification {
    SERIOUSLY_DISRUPTED, BROKEN_UNREPAIRABLE, BROKEN, DELAYED, CANCELLED, MISSED_CONNECTION, ONTIME, NORMAL, DELAYED_INDETERMINATE, SERIOUSLY_DISRUPTED_INDETERMINATE, LEG_DELAYED_INDETERMINATE, ON_TIME_INDETERMINATE;

    public String value() {
      return name();
    }

    /**
     * Like TravelModeEnum.fromValue, matches constant names exactly and throws
     * IllegalArgumentException for any other string.
     */
    public static RealtimeClassification fromValue(String v) {
      return valueOf(v);
    }
  }

  /**
   * These formatters are static and shared by every JourneyPlan, so each ad-extra date getter sets
   * the time zone on its formatter immediately before formatting.
   */
  public static final SimpleDateFormat SDF_YYYY = new SimpleDateFormat("yyyy");
  public static final SimpleDateFormat SDF_MM = new SimpleDateFormat("MM");
  public static final SimpleDateFormat SDF_DD = new SimpleDateFormat("dd");
  public static final SimpleDateFormat SDF_HHMM = new SimpleDateFormat("HHmm");

  private static final long serialVersionUID = 1206549355429961817L;

  private Date arrival;
  private Date arrivalRealtime;
  private Fare chosenReturnFare;
  private Fare chosenSingleFare;
  private Date departure;
  private Date departureRealtime;
  private String destinationPlatform;
  private Station fromStation;
  private boolean isInward;
  /**
   * Starts as an empty list so getDelay and getChanges work on a freshly built plan; setLegs can
   * replace it with any list, including null.
   */
  private ArrayList<Leg> legs = new ArrayList<Leg>();
  private String originPlatform;
  private RealtimeClassification realtimeClassification;
  private Station toStation;
  private ArrayList<ServiceBulletin> serviceBulletins;
  /**
   * Shortest duration in milliseconds across a group of plans, as stored by setFromDuration; stays
   * 0 until that is called with a non-empty list.
   */
  private long fromDuration = 0;
  private int journeyIndex = 0;
  private int fromPrice = 0;
  private ArrayList<Fare> fares_ = new ArrayList<Fare>();
  private int alertId = -1;
  private boolean isOvernight = false;
  private boolean isOvertaken = false;

  public JourneyPlan() {
    super();
  }

  public ArrayList<ServiceBulletin> getServiceBulletins() {
    return serviceBulletins;
  }

  public void setServiceBulletins(ArrayList<ServiceBulletin> serviceBulletins) {
    this.serviceBulletins = serviceBulletins;
  }

  public Date getArrival() {
    return arrival;
  }

  public Date getDeparture() {
    return departure;
  }

  public Station getFromStation() {
    return fromStation;
  }

  public ArrayList<Leg> getLegs() {
    return legs;
  }

  public Station getToStation() {
    return toStation;
  }

  public void setArrival(Date value) {
    this.arrival = value;
  }

  public void setDeparture(Date value) {
    this.departure = value;
  }

  public void setFromStation(Station value) {
    this.fromStation = value;
  }

  public void setLegs(ArrayList<Leg> value) {
    this.legs = value;
  }

  public void setToStation(Station value) {
    this.toStation = value;
  }

  public Date getArrivalRealtime() {
    return arrivalRealtime;
  }

  public void setArrivalRealtime(Date arrivalRealtime) {
    this.arrivalRealtime = arrivalRealtime;
  }

  /**
   * Returns the realtime arrival when one has been set, otherwise the scheduled arrival, which may
   * itself be null.
   */
  public Date getArrivalActual() {
    if (arrivalRealtime != null) {
      return arrivalRealtime;
    } else {
      return arrival;
    }
  }

  public Date getDepartureRealtime() {
    return departureRealtime;
  }

  public Date getDepartureActual() {
    if (departureRealtime != null) {
      return departureRealtime;
    } else {
      return departure;
    }
  }

  public void setDepartureRealtime(Date departureRealtime) {
    this.departureRealtime = departureRealtime;
  }

  public RealtimeClassification getRealtimeClassification() {
    return realtimeClassification;
  }

  public void setRealtimeClassification(RealtimeClassification realtimeClassification) {
    this.realtimeClassification = realtimeClassification;
  }

  public void setIsInward(boolean isInward) {
    this.isInward = isInward;
  }

  public boolean getIsInward() {
    return isInward;
  }

  public static class DistanceToStationComparator implements Comparator<JourneyPlan> {
    @Override
    public int compare(JourneyPlan arg0, JourneyPlan arg1) {
      // Sorts ascending by destination distance: a plan whose destination station is closer comes
      // first, and equal distances compare as 0.
      return arg0.getToStation().getDistance() > arg1.getToStation().getDistance() ? 1 : (arg0.getToStation().getDistance() == arg1.getToStation().getDistance() ? 0 : -1);
    }
  }

  public static class DistanceFromStationComparator implements Comparator<JourneyPlan> {
    @Override
    public int compare(JourneyPlan arg0, JourneyPlan arg1) {
      // Same ordering as DistanceToStationComparator, but by the origin station's distance.
      return arg0.getFromStation().getDistance() > arg1.getFromStation().getDistance() ? 1 : (arg0.getFromStation().getDistance() == arg1.getFromStation().getDistance() ? 0 : -1);
    }
  }

  /**
   * Returns a delay in milliseconds, trying departure first and then arrival. For example, a 10:00
   * departure with a 10:05 realtime gives 300000. A plan with no realtime time but exactly one leg
   * takes that leg's delay instead.
   */
  public long getDelay() {
    if (departure != null) {
      if (departureRealtime == null) {
        if (legs.size() == 1) {
          return legs.get(0).getDelay();
        }
      } else {
        // Only a positive difference counts, so early or on-time departures fall through to the
        // arrival check rather than returning zero or a negative value.
        if (departureRealtime.getTime() - departure.getTime() > 0) {
          return departureRealtime.getTime() - departure.getTime();
        }
      }
    }

    // Reached when departure gave no positive delay; the same rules apply to arrival, and 0 is
    // returned if neither side shows one.
    if (arrival != null) {
      if (arrivalRealtime == null) {
        if (legs.size() == 1) {
          return legs.get(0).getDelay();
        }
      } else {
        if (arrivalRealtime.getTime() - arrival.getTime() > 0) {
          return arrivalRealtime.getTime() - arrival.getTime();
        }
      }
    }

    return 0;
  }

  /**
   * Scheduled duration in milliseconds, ignoring realtime times; 0 when either end is missing.
   */
  public long getDuration() {
    if ((arrival == null) || (departure == null))
      return 0;

    return arrival.getTime() - departure.getTime();
  }

  /**
   * One change between each pair of consecutive legs, so three legs give 2 changes; a null or
   * empty leg list gives 0.
   */
  public int getChanges() {
    if (legs == null) {
      return 0;
    }

    if (legs.size() == 0) {
      return 0;
    } else {
      return legs.size() - 1;
    }
  }

  public String getDestinationPlatform() {
    return destinationPlatform;
  }

  public void setDestinationPlatform(String destinationPlatform) {
    this.destinationPlatform = destinationPlatform;
  }

  public String getOriginPlatform() {
    return originPlatform;
  }

  public void setOriginPlatform(String originPlatform) {
    this.originPlatform = originPlatform;
  }

  /**
   * Collects each leg's operator code, skipping null and blank codes. The set removes duplicates,
   * and because HashSet has no defined iteration order, the joined codes may appear in any order.
   */
  public String getAdExtraTrainOperatorCodes() {
    HashSet<String> codes = new HashSet<String>();

    if (legs != null) {
      for (Leg leg : legs) {
        String optcode = leg.getTrainOperatorCode();
        if ((optcode != null) && !optcode.equals(""))
          codes.add(optcode);

      }
    }

    return NREApp.join(codes, ",");
  }

  /**
   * Both the plan's classification and each leg's classification feed one set, so a cancelled plan
   * with cancelled legs still yields a single "can".
   */
  public String getAdExtraTrainStatusCodes() {
    HashSet<String> codes = new HashSet<String>();

    if (getRealtimeClassification() == RealtimeClassification.CANCELLED) {
      codes.add("can");
    }

    if (getRealtimeClassification() == RealtimeClassification.DELAYED) {
      codes.add("del");
    }

    if (legs != null) {
      for (Leg leg : legs) {
        if (leg.getRealtimeClassification() == RealtimeClassification.CANCELLED) {
          codes.add("can");
        }

        if (leg.getRealtimeClassification() == RealtimeClassification.DELAYED) {
          codes.add("del");
        }
      }
    }

    return NREApp.join(codes, ",");
  }

  public String getAdExtraDD() {
    // All four date-part getters format the scheduled departure, not the realtime one.
    SDF_DD.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
    return SDF_DD.format(getDeparture());
  }

  public String getAdExtraMM() {
    SDF_MM.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
    return SDF_MM.format(getDeparture());
  }

  public String getAdExtraYYYY() {
    SDF_YYYY.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
    return SDF_YYYY.format(getDeparture());
  }

  public String getAdExtraHHMM() {
    SDF_HHMM.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
    return SDF_HHMM.format(getDeparture());
  }

  public void setOvernight(boolean isOvernight) {
    this.isOvernight = isOvernight;
  }

  /**
   * Returns "1" only for overnight plans; any other plan gets the empty string.
   */
  public String getAdExtraOvernight() {
    if (isOvernight) {
      return "1";
    } else {
      return "";
    }
  }

  public ArrayList<Fare> getFares() {
    return fares_;
  }

  public void setFares(ArrayList<Fare> fares) {
    this.fares_ = fares;
  }

  public boolean isOvernight() {
    return isOvernight;
  }

  public long getFromDuration() {
    return fromDuration;
  }

  /**
   * Stores the minimum getDuration over the given plans. Durations of 90, 75 and 120 minutes store
   * 75 minutes. A plan with a missing time has duration 0 and so becomes the minimum. An empty
   * list leaves the current value unchanged.
   */
  public void setFromDuration(ArrayList<JourneyPlan> journeyPlans) {
    if (journeyPlans.size() == 0) {
      return;
    }
    long shortestDuration = journeyPlans.get(0).getDuration();

    for (JourneyPlan plan : journeyPlans) {
      if (plan.getDuration() < shortestDuration) {
        shortestDuration = plan.getDuration();
      }
    }

    this.fromDuration = shortestDuration;
  }

  /**
   * Chooses the lowest-priced fare from fares_. When first class is preferred, the cheapest
   * first-class fare wins if one exists, otherwise the search falls back to all classes.
   */
  private Fare getCheapestFare(boolean isSingle, FareClass preferredFareClass) {
    if ((preferredFareClass != null) && preferredFareClass.equals(FareClass.FIRST)) {
      Fare firstClassFare = getCheapestFareFirstClass(isSingle);
      if (firstClassFare != null) {
        return firstClassFare;
      }
    }

    int fareIndex = 0;
    int cheapestPrice = 0;
    int loopIndex = 0;

    if (fares_.size() > 0) {
      for (Fare fare : fares_) {
        // For singles, every fare is considered whatever its direction; only the return search
        // filters on RETURN.
        if (isSingle == true) {
          // A cheapestPrice of 0 means nothing has been picked yet. A fare priced 0 is therefore
          // overwritten by the next eligible fare and can never be the one returned.
          if ((cheapestPrice == 0) || (fare.getTotalPrice() < cheapestPrice)) {
            cheapestPrice = fare.getTotalPrice();
            fareIndex = loopIndex;
          }
        } else {
          if ((isSingle == false) && fare.getDirection().equals(FareDirection.RETURN)) {
            if ((cheapestPrice == 0) || (fare.getTotalPrice() < cheapestPrice)) {
              cheapestPrice = fare.getTotalPrice();
              fareIndex = loopIndex;
            }
          }
        }
        loopIndex++;
      }
    }

    // Null when no eligible fare had a positive price, including when fares_ is empty.
    if (cheapestPrice > 0) {
      return fares_.get(fareIndex);
    } else {
      return null;
    }
  }

  /**
   * Like getCheapestFare, but only FIRST-class fares count: non-return fares for singles and
   * RETURN fares for returns.
   */
  private Fare getCheapestFareFirstClass(boolean isSingle) {
    int fareIndex = 0;
    int cheapestPrice = 0;
    int loopIndex = 0;

    if (fares_.size() > 0) {
      for (Fare fare : fares_) {
        if (isSingle == true && !fare.getDirection().equals(FareDirection.RETURN) && fare.getFareClass().equals(FareClass.FIRST)) {
          if ((cheapestPrice == 0) || (fare.getTotalPrice() < cheapestPrice)) {
            cheapestPrice = fare.getTotalPrice();
            fareIndex = loopIndex;
          }
        } else {
          if ((isSingle == false) && fare.getDirection().equals(FareDirection.RETURN) && fare.getFareClass().equals(FareClass.FIRST)) {
            if ((cheapestPrice == 0) || (fare.getTotalPrice() < cheapestPrice)) {
              cheapestPrice = fare.getTotalPrice();
              fareIndex = loopIndex;
            }
          }
        }
        loopIndex++;
      }
    }

    if (cheapestPrice > 0) {
      return fares_.get(fareIndex);
    } else {
      return null;
    }
  }

  /**
   * The first call computes and caches the fare. Later calls return the cached fare even if a
   * different fareClass is passed, until setChosenSingleFare replaces it or sets it back to null.
   */
  public Fare getChosenSingleFare(FareClass fareClass) {
    if (chosenSingleFare == null) {
      chosenSingleFare = getCheapestFare(true, fareClass);
    }
    return chosenSingleFare;
  }

  public void setChosenSingleFare(Fare chosenSingleFare) {
    this.chosenSingleFare = chosenSingleFare;
  }

  /**
   * Caches the same way as getChosenSingleFare, using the return-fare search.
   */
  public Fare getChosenReturnFare(FareClass fareClass) {
    if (chosenReturnFare == null) {
      chosenReturnFare = getCheapestFare(false, fareClass);
    }
    return chosenReturnFare;
  }

  public void setChosenReturnFare(Fare chosenReturnFare) {
    this.chosenReturnFare = chosenReturnFare;
  }

  /**
   * Matches by id alone, so a different Fare object with the same id counts as present.
   */
  public boolean fareExists(Fare fare) {
    if (getFares().size() > 0) {
      for (Fare f : getFares()) {
        if (f.getId() == fare.getId()) {
          return true;
        }
      }
    }
    return false;
  }

  public int getJourneyIndex() {
    return journeyIndex;
  }

  public void setJourneyIndex(int journeyIndex) {
    this.journeyIndex = journeyIndex;
  }

  public boolean isOvertaken() {
    return isOvertaken;
  }

  public void setOvertaken(boolean isOvertaken) {
    // Plain flag; nothing in this class reads it apart from isOvertaken.
    this.isOvertaken = isOvertaken;
  }

	public int getFromPrice() {
		return fromPrice;
	}

	public void setFromPrice(int i) {
		fromPrice = i;
	}

	/**
	 * Holds -1 until an alert id is set.
	 */
	public int getAlertId() {
		return alertId;
	}

	public void setAlertId(int alertId) {
		this.alertId = alertId;
	}


}
