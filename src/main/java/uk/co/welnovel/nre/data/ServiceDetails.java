/*
 * Holds one rail service or journey leg for serialization: its identity, end stations, times,
 * operator and travel mode, plus an ordered list of calling points. Each calling point works out
 * delays in whole minutes by comparing its scheduled times with its actual or estimated ones. A
 * service links back to its journey through setJourneyPlan and setLegIndex, and both must be
 * called before getLeg. createDummyRoute builds a two-stop dotted route from the end stations and
 * the departure and arrival times. getServiceHash and getAdExtraTrainStatusCodes reduce the
 * service to short strings for the rest of the app.
 */
package uk.co.welnovel.nre.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import uk.co.welnovel.nre.NREApp;

public class ServiceDetails implements Serializable {

	/**
	 * These are the values for the mode field, which starts as MODE_JOURNEYPLANNER (1) unless
	 * setMode changes it.
	 */
	public static int MODE_JOURNEYPLANNER = 1;
	public static int MODE_LIVETRAINS = 2;

	private int mode = MODE_JOURNEYPLANNER;

	// for arrival
	boolean isArriving = false;

	/**
	 * Changing this value stops earlier serialized instances from being deserialized into this
	 * class.
	 */
	private static final long serialVersionUID = 6842092272798917373L;

	private String serviceID;
	/**
	 * The list is kept in route order, so getLastCallingPoint treats its final element as the end
	 * of the route. It starts non-null, but setCallingPoints can store null, which is why the
	 * readers below guard against it.
	 */
	private ArrayList<CallingPoint> callingPoints = new ArrayList<CallingPoint>();
	private Station originStation;
	private Station destinationStation;
	private Date serviceTime;
	private Date generatedTime; // time generated

	private Date departureTime;
	private Date arrivalTime;

	// drawn as a dotted path, e.g. for dummy routes
	private boolean isPathDotted = false;

	private String operator;
	private JourneyPlan.TravelModeEnum travelMode;
	private long duration = 0;

	/**
	 * Holds -1 until setLegIndex is called; getLeg uses it as an index into the linked journey
	 * plan's legs.
	 */
	private int legIndex = -1;
	private Station boardStation;

	private String trainOperatorCode = null;

	private boolean isReportOverdueShown = false;

	// for train join and divide
	private ArrayList<Station> destinationStationDivide;
	/**
	 * Both join and divide lists stay null until set, and their getters return that null rather
	 * than an empty list.
	 */
	private ArrayList<Station> originStationJoin;

	private Station distantStation;


	/**
	 * CallingPoint object represents a train stop on a route. e.g. destination
	 * train stop contains the information of the arrival and departure times
	 * etc.
	 */
	public static class CallingPoint implements Serializable {
		private static final long serialVersionUID = -4701564807578617342L;
		private Date actualArrivalTime;
		private Date actualDepartureTime;
		private boolean cancelled = false;
		private Station station;
		/**
		 * An int code with no mapping in this class; it is 0 until set.
		 */
		private int disruptionReason;
		private Date estimatedArrivalTime;
		private Date estimatedDepartureTime;
		private String platform;
		private Date scheduledArrivalTime;
		private Date scheduledDepartureTime;

		// only set when detected as dummy
		private boolean isDummy = false;

		// only set when detected as passing station
		private boolean isPass = false;

		private boolean isTypeDelayed = false;

		// for uncertain delays
		private boolean isUncertain = false;
		private String disruptionText;

		// for train join and divide
		private Station trainJoinOrigin;
		private Station trainJoinDestination;
		private String trainJoinServiceID;

		private Station trainDivideOrigin;
		private Station trainDivideDestination;
		private String trainDivideServiceID;

		// for our route and station icon
		private int routeStationStyle = -1;
		/**
		 * All four style values start at -1 until a setter assigns one. This class only stores and
		 * returns them.
		 */
		private int routeDotAlign = -1;
		private int routeDotText = -1;
		private int routeTimeType = -1;

		public Date getActualArrivalTime() {
			return actualArrivalTime;
		}
		public Date getActualDepartureTime() {
			return actualDepartureTime;
		}
		public int getDisruptionReason() {
			return disruptionReason;
		}
		public Date getEstimatedArrivalTime() {
			return estimatedArrivalTime;
		}
		public Date getEstimatedDepartureTime() {
			return estimatedDepartureTime;
		}
		public String getPlatform() {
			return platform;
		}
		public Date getScheduledArrivalTime() {
			return scheduledArrivalTime;
		}
		public Date getScheduledDepartureTime() {
			return scheduledDepartureTime;
		}
		public Station getStation() {
			return station;
		}
		public boolean isCancelled() {
			return cancelled;
		}
		public void setActualArrivalTime(Date actualArrivalTime) {
			this.actualArrivalTime = actualArrivalTime;
		}
		public void setActualDepartureTime(Date actualDepartureTime) {
			this.actualDepartureTime = actualDepartureTime;
		}
		public void setCancelled(boolean cancelled) {
			this.cancelled = cancelled;
		}
		public void setDisruptionReason(int disruptionReason) {
			this.disruptionReason = disruptionReason;
		}
		public void setEstimatedArrivalTime(Date estimatedArrivalTime) {
			this.estimatedArrivalTime = estimatedArrivalTime;
		}
		public void setEstimatedDepartureTime(Date estimatedDepartureTime) {
			this.estimatedDepartureTime = estimatedDepartureTime;
		}
		public void setPlatform(String platform) {
			this.platform = platform;
		}
		public void setScheduledArrivalTime(Date scheduledArrivalTime) {
			this.scheduledArrivalTime = scheduledArrivalTime;
		}
		public void setScheduledDepartureTime(Date scheduledDepartureTime) {
			this.scheduledDepartureTime = scheduledDepartureTime;
		}
		public void setStation(Station station) {
			this.station = station;
		}
		public int getRouteStationStyle() {
			return routeStationStyle;
		}
		public int getRouteDotAlign() {
			return routeDotAlign;
		}
		public int getRouteTimeType() {
			return routeTimeType;
		}
		public void setRouteStationStyle(int routeStationStyle) {
			this.routeStationStyle = routeStationStyle;
		}
		public void setRouteDotAlign(int routeDotAlign) {
			this.routeDotAlign = routeDotAlign;
		}
		public void setRouteTimeType(int routeTimeType) {
			this.routeTimeType = routeTimeType;
		}

		/**
		 * Only the actual times appear, each followed by ";". A point with neither time set prints
		 * as an empty string.
		 */
		@Override
		public String toString() {
			String result = "";
			if (this.actualArrivalTime != null) result += "actualArrivalTime=" + this.actualArrivalTime.toString() + ";";
			if (this.actualDepartureTime != null) result += "actualDepartureTime=" + this.actualDepartureTime.toString() + ";";
			return result;
		}

		public boolean isPass() {
			return isPass;
		}
		public void setPass(boolean isPass) {
			this.isPass = isPass;
		}

		/**
		 * Returns 0 when there is no actual departure. Otherwise a scheduled departure must also
		 * be present, or this throws NullPointerException. The long division truncates toward zero
		 * before Math.floor runs, so floor changes nothing. Example: 7m30s late gives 450000/60000
		 * = 7, and 90s early gives -90000/60000 = -1.
		 */
		public int getDelayInMinutes() {
			if (getActualDepartureTime() == null) return 0;
			return (int)Math.floor((getActualDepartureTime().getTime() - getScheduledDepartureTime().getTime()) / (1000 * 60));
		}

		/**
		 * Same rule as getDelayInMinutes, using the arrival times. A set actual arrival requires a
		 * scheduled arrival.
		 */
		public int getArrivalDelayInMinutes() {
			if (getActualArrivalTime() == null) return 0;
			return (int)Math.floor((getActualArrivalTime().getTime() - getScheduledArrivalTime().getTime()) / (1000 * 60));
		}

		/**
		 * True for any positive gap, even one millisecond. Example: 30 seconds late makes this
		 * true while getEstimatedDelayInMinutes still returns 0.
		 */
		public boolean isDelayed() {
			if (getEstimatedDepartureTime() == null) return false;
			return (getEstimatedDepartureTime().getTime() - getScheduledDepartureTime().getTime()) > 0;
		}

		/**
		 * Returns 0 without an estimated departure. Otherwise it truncates like getDelayInMinutes
		 * and needs a scheduled departure.
		 */
		public int getEstimatedDelayInMinutes() {
			if (getEstimatedDepartureTime() == null) return 0;
			return (int)Math.floor((getEstimatedDepartureTime().getTime() - getScheduledDepartureTime().getTime()) / (1000 * 60));
		}

		/**
		 * Returns 0 without an estimated arrival. Otherwise it needs a scheduled arrival, and
		 * partial minutes truncate toward zero.
		 */
		public int getEstimatedArrivalDelayInMinutes() {
			if (getEstimatedArrivalTime() == null) return 0;
			return (int)Math.floor((getEstimatedArrivalTime().getTime() - getScheduledArrivalTime().getTime()) / (1000 * 60));
		}

		public String getDisruptionText() {
			return disruptionText;
		}
		public void setDisruptionText(String disruptionText) {
			this.disruptionText = disruptionText;
		}
		public boolean isUncertain() {
			return isUncertain;
		}
		public void setUncertain(boolean isUncertain) {
			this.isUncertain = isUncertain;
		}

		public Station getTrainJoinOrigin() {
			return trainJoinOrigin;
		}

		public void setTrainJoinOrigin(Station trainJoinOrigin) {
			this.trainJoinOrigin = trainJoinOrigin;
		}

		public Station getTrainJoinDestination() {
			return trainJoinDestination;
		}

		public void setTrainJoinDestination(Station trainJoinDestination) {
			this.trainJoinDestination = trainJoinDestination;
		}

		public Station getTrainDivideOrigin() {
			return trainDivideOrigin;
		}

		public void setTrainDivideOrigin(Station trainDivideOrigin) {
			this.trainDivideOrigin = trainDivideOrigin;
		}

		public Station getTrainDivideDestination() {
			return trainDivideDestination;
		}

		public void setTrainDivideDestination(Station trainDivideDestination) {
			this.trainDivideDestination = trainDivideDestination;
		}

		public String getTrainJoinServiceID() {
			return trainJoinServiceID;
		}

		public void setTrainJoinServiceID(String trainJoinServiceID) {
			this.trainJoinServiceID = trainJoinServiceID;
		}

		public String getTrainDivideServiceID() {
			return trainDivideServiceID;
		}

		public void setTrainDivideServiceID(String trainDivideServiceID) {
			this.trainDivideServiceID = trainDivideServiceID;
		}
		public int getRouteDotText() {
			return routeDotText;
		}
		public void setRouteDotText(int routeDotText) {
			this.routeDotText = routeDotText;
		}
		public boolean isTypeDelayed() {
			return isTypeDelayed;
		}
		public void setTypeDelayed(boolean isTypeDelayed) {
			this.isTypeDelayed = isTypeDelayed;
		}
		public boolean isDummy() {
			return isDummy;
		}
		public void setDummy(boolean isDummy) {
			this.isDummy = isDummy;
		}

	}

	public Station getDestinationStation() {
		return destinationStation;
	}

	public Station getOriginStation() {
		return originStation;
	}

	public String getServiceID() {
		return serviceID;
	}

	public void setDestinationStation(Station destinationStation) {
		this.destinationStation = destinationStation;
	}

	public void setOriginStation(Station originStation) {
		this.originStation = originStation;
	}

	public void setServiceID(String serviceID) {
		this.serviceID = serviceID;
	}

	/**
	 * A null field yields a new empty list that is not stored, so anything added to it is lost.
	 * Otherwise the live list comes back, and changes a caller makes to it alter this service.
	 */
	public ArrayList<CallingPoint> getCallingPoints() {
		if (callingPoints == null) {
			return new ArrayList<CallingPoint>();
		}
		return callingPoints;
	}

	public void setCallingPoints(ArrayList<CallingPoint> callingPoints) {
		this.callingPoints = callingPoints;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Both setJourneyPlan and setLegIndex must have been called first. A null plan throws
	 * NullPointerException.
	 */
	public Leg getLeg() {
		return journeyPlan.getLegs().get(legIndex);
	}

	private JourneyPlan journeyPlan;
	public void setJourneyPlan(JourneyPlan journeyPlan) {
		this.journeyPlan = journeyPlan;
	}

	/**
	 * The Integer is unboxed here, so passing null throws NullPointerException.
	 */
	public void setLegIndex(Integer legIndex) {
		this.legIndex = legIndex;
	}

	/**
	 * serviceID and mode always appear, and each station is added only when it is non-null.
	 */
	@Override
	public String toString() {
		String output = "";
		if (serviceID != null) {
			output += "serviceID=" + serviceID;
		} else {
			output += "serviceID=null";
		}
		output += "; mode=" + mode;

		if (originStation != null) output += "; originStation(" + originStation.toString() + ")";
		if (destinationStation != null) output += "; destinationStation(" + destinationStation.toString() + ")";
		return output;
	}

	public boolean isArriving() {
		return isArriving;
	}
	public void setArriving(boolean isArriving) {
		this.isArriving = isArriving;
	}
	public Date getServiceTime() {
		return this.serviceTime;
	}
	public void setServiceTime(Date serviceTime) {
		this.serviceTime = serviceTime;
	}
	public Date getGeneratedTime() {
		return generatedTime;
	}
	public void setGeneratedTime(Date generatedTime) {
		this.generatedTime = generatedTime;
	}
	public Date getDepartureTime() {
		return departureTime;
	}
	public void setDepartureTime(Date departureTime) {
		this.departureTime = departureTime;
	}
	public Date getArrivalTime() {
		return arrivalTime;
	}
	public void setArrivalTime(Date arrivalTime) {
		this.arrivalTime = arrivalTime;
	}
	public boolean isPathDotted() {
		return isPathDotted;
	}
	public void setPathDotted(boolean isPathDotted) {
		this.isPathDotted = isPathDotted;
	}
	public String getOperator() {
		return operator;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
	public JourneyPlan.TravelModeEnum getTravelMode() {
		return travelMode;
	}
	public void setTravelMode(JourneyPlan.TravelModeEnum travelMode) {
		this.travelMode = travelMode;
	}
	public long getDuration() {
		return duration;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}

	public Station getBoardStation() {
		return boardStation;
	}
	public void setBoardStation(Station boardStation) {
		this.boardStation = boardStation;
	}

	/**
	 * Returns an empty string unless both stations and both times are set. The hash input joins
	 * the two CRS codes with Date.toString output, which depends on the default time zone. Two
	 * services with the same end stations and times therefore hash alike whatever their serviceID.
	 */
	public String getServiceHash() {
		if (getOriginStation() == null || getDestinationStation() == null ||
				getDepartureTime() == null || getArrivalTime() == null) return "";
		return NREApp.md5(getOriginStation().getCRS() + getDestinationStation().getCRS() +
			getDepartureTime().toString() + getArrivalTime().toString());
	}

	/**
	 * Discards any existing calling points. The field must be assigned before the adds below:
	 * getCallingPoints returns that same list only because it is non-null, so the adds land in it.
	 */
	public void createDummyRoute() {
		this.callingPoints = new ArrayList<CallingPoint>();

		CallingPoint originCp = new CallingPoint();
		CallingPoint destinationCp = new CallingPoint();

		setPathDotted(true);
		setGeneratedTime(new Date());

		originCp.setStation(getOriginStation());
		originCp.setScheduledDepartureTime(getDepartureTime());
		originCp.setDummy(true);
		destinationCp.setStation(getDestinationStation());
		// The destination stores the arrival time in its scheduled departure slot, and neither
		// dummy point gets arrival times.
		destinationCp.setScheduledDepartureTime(getArrivalTime());
		destinationCp.setDummy(true);
		getCallingPoints().add(originCp);
		getCallingPoints().add(destinationCp);
	}

	public JourneyPlan getJourneyPlan() {
		return journeyPlan;
	}

	public boolean isReportOverdueShown() {
		return isReportOverdueShown;
	}

	public void setReportOverdueShown(boolean isReportOverdueShown) {
		this.isReportOverdueShown = isReportOverdueShown;
	}

	public String getTrainOperatorCode() {
		return trainOperatorCode;
	}

	public void setTrainOperatorCode(String trainOperatorCode) {
		this.trainOperatorCode = trainOperatorCode;
	}

	public ArrayList<Station> getDestinationStationDivide() {
		return destinationStationDivide;
	}

	public void setDestinationStationDivide(ArrayList<Station> destinationStationDivide) {
		this.destinationStationDivide = destinationStationDivide;
	}

	public ArrayList<Station> getOriginStationJoin() {
		return originStationJoin;
	}

	public void setOriginStationJoin(ArrayList<Station> originStationJoin) {
		this.originStationJoin = originStationJoin;
	}

	/**
	 * Cancellation wins over delay for each point, and the set removes repeats, so the result
	 * holds at most "can" and "del". Example: points cancelled, delayed and delayed give the set
	 * {can, del}. Their joined order follows HashSet iteration, which is not fixed.
	 */
	public String getAdExtraTrainStatusCodes() {
		HashSet<String> statuses = new HashSet<String>();
		if (callingPoints != null) {
			for (CallingPoint cp : callingPoints) {
				if (cp.isCancelled()) {
					statuses.add("can");
				} else if (cp.isDelayed()) {
					statuses.add("del");
				}
			}
		}
		return NREApp.join(statuses, ",");
	}


	public Station getDistantStation() {
		return distantStation;
	}

	public void setDistantStation(Station distantStation) {
		this.distantStation = distantStation;
	}

	/**
	 * Reads the field directly rather than through getCallingPoints, and returns null when the
	 * list is null or empty.
	 */
	public CallingPoint getLastCallingPoint() {
		if (callingPoints != null && !callingPoints.isEmpty()) {
			return callingPoints.get(callingPoints.size() - 1);
		}
		return null;
	}
}
