/*
 * Holds one leg of a journey plan as it is kept and passed between screens, so the class is
 * Serializable and its fields are plain values set one by one through setters. Scheduled and
 * realtime times sit side by side, and getDelay and getDuration work their results out from them.
 * The getAdExtra methods format the departure time with the date formatters that JourneyPlan
 * shares, in the app's default time zone.
 */
package uk.co.welnovel.nre.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.data.JourneyPlan.RealtimeClassification;
import uk.co.welnovel.nre.data.JourneyPlan.TravelModeEnum;

/**
 * One leg of a journey plan: boarding and alighting stations, times, platforms and the train.
 */
public class Leg implements Serializable {

  /**
   * Legs are written with Java serialization, so changing this value makes legs stored under the
   * old value fail to read back.
   */
  private static final long serialVersionUID = 4590371224893625143L;

  private Integer id;
  private Station boardStation;
  private Station alightStation;
  /**
   * Scheduled times; getDuration uses only these, and getDelay compares each with its realtime
   * partner below.
   */
  private Date arrival;
  /**
   * Null while no realtime value is known, in which case getDelay skips the arrival check.
   */
  private Date arrivalRealtime;
  private Date departure;
  private Date departureRealtime;
  private String originPlatform;
  private String destinationPlatform;
  private RealtimeClassification realtimeClassification;
  private TravelModeEnum mode;
  private String operator;
  private String trainOperatorCode;
  private String undergroundTravelInformation;
  private String destinationStationDescription;
  private String trainRID;
  private String trainRetailID;
  private String trainTripID;

  /**
   * Realtime calling instants at the origin and destination ends, in the order the server sent them.
   */
  public ArrayList<JourneyLegInstants> originInstants;
  public ArrayList<JourneyLegInstants> destinationInstants;

  public Leg() {
    super();
  }

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public Station getBoardStation() {
    return boardStation;
  }

  public void setBoardStation(Station boardStation) {
    this.boardStation = boardStation;
  }

  public Station getAlightStation() {
    return alightStation;
  }

  public void setAlightStation(Station alightStation) {
    this.alightStation = alightStation;
  }

  public Date getArrival() {
    return arrival;
  }

  public void setArrival(Date arrival) {
    this.arrival = arrival;
  }

  public Date getArrivalRealtime() {
    return arrivalRealtime;
  }

  public void setArrivalRealtime(Date arrivalRealtime) {
    this.arrivalRealtime = arrivalRealtime;
  }

  public Date getDeparture() {
    return departure;
  }

  public void setDeparture(Date departure) {
    this.departure = departure;
  }

  public Date getDepartureRealtime() {
    return departureRealtime;
  }

  public void setDepartureRealtime(Date departureRealtime) {
    this.departureRealtime = departureRealtime;
  }

  public String getOriginPlatform() {
    return originPlatform;
  }

  public void setOriginPlatform(String originPlatform) {
    this.originPlatform = originPlatform;
  }

  public String getDestinationPlatform() {
    return destinationPlatform;
  }

  public void setDestinationPlatform(String destinationPlatform) {
    this.destinationPlatform = destinationPlatform;
  }

  public RealtimeClassification getRealtimeClassification() {
    return realtimeClassification;
  }

  public void setRealtimeClassification(RealtimeClassification realtimeClassification) {
    this.realtimeClassification = realtimeClassification;
  }

  public TravelModeEnum getMode() {
    return mode;
  }

  public void setMode(TravelModeEnum mode) {
    this.mode = mode;
  }

  public String getOperator() {
    return operator;
  }

  public void setOperator(String operator) {
    this.operator = operator;
  }

  public String getTrainOperatorCode() {
    return trainOperatorCode;
  }

  public void setTrainOperatorCode(String trainOperatorCode) {
    this.trainOperatorCode = trainOperatorCode;
  }

  public String getUndergroundTravelInformation() {
    return undergroundTravelInformation;
  }

  public void setUndergroundTravelInformation(String undergroundTravelInformation) {
    this.undergroundTravelInformation = undergroundTravelInformation;
  }

  public String getDestinationStationDescription() {
    return destinationStationDescription;
  }

  public void setDestinationStationDescription(String destinationStationDescription) {
    this.destinationStationDescription = destinationStationDescription;
  }

  public String getTrainRID() {
    return trainRID;
  }

  public void setTrainRID(String trainRID) {
    this.trainRID = trainRID;
  }

  public String getTrainRetailID() {
    return trainRetailID;
  }

  public void setTrainRetailID(String trainRetailID) {
    this.trainRetailID = trainRetailID;
  }

  public String getTrainTripID() {
    return trainTripID;
  }

  public void setTrainTripID(String trainTripID) {
    this.trainTripID = trainTripID;
  }

  /**
   * Returns the lateness in milliseconds, departure first, then arrival; 0 when on time or when
   * no realtime value is known.
   */
  public long getDelay() {
    // Departure lateness wins when positive; an on-time or early departure falls through to
    // arrival, so a leg that left on time but arrives late still reports a delay.
    if ((departure != null) && (departureRealtime != null)) {
      if (departureRealtime.getTime() - departure.getTime() > 0) {
        // E.g. scheduled 10:00, realtime 10:04 gives 240000 ms.
        return departureRealtime.getTime() - departure.getTime();
      }
    }

    // Reached when departure is missing or not late; e.g. arrival 11:30 with realtime 11:32 gives
    // 120000 ms.
    if ((arrival != null) && (arrivalRealtime != null)) {
      if (arrivalRealtime.getTime() - arrival.getTime() > 0) {
        return arrivalRealtime.getTime() - arrival.getTime();
      }
    }

    // A leg running early, or with only one realtime value, counts as 0 rather than a negative
    // delay.
    return 0;
  }

  /**
   * Returns milliseconds from scheduled departure to scheduled arrival, or 0 when either is missing.
   */
  public long getDuration() {
    if ((arrival == null) || (departure == null))
      return 0;

    // E.g. departure 10:00 and arrival 11:30 give 5400000 ms; realtime times play no part.
    return arrival.getTime() - departure.getTime();
  }

  /**
   * The ad targeting values of the leg's departure, formatted like JourneyPlan's. Departure must
   * be set.
   */
  public String getAdExtraDD() {
    // The formatter is a static field of JourneyPlan, so its time zone is set on every call,
    // making the output follow DEFAULT_TIME_ZONE whatever zone another caller left on it.
    JourneyPlan.SDF_DD.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
    return JourneyPlan.SDF_DD.format(departure);
  }

  public String getAdExtraMM() {
    // Same shared-formatter rule as above, for the month.
    JourneyPlan.SDF_MM.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
    return JourneyPlan.SDF_MM.format(departure);
  }

  public String getAdExtraYYYY() {
    // Same shared-formatter rule, for the four-digit year.
    JourneyPlan.SDF_YYYY.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
    return JourneyPlan.SDF_YYYY.format(departure);
  }

  public String getAdExtraHHMM() {
    // Same shared-formatter rule, for the hour and minute of departure.
    JourneyPlan.SDF_HHMM.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
    return JourneyPlan.SDF_HHMM.format(departure);
  }
}
