package uk.co.welnovel.nre.model.json.handoff;

import java.util.List;

import uk.co.welnovel.nre.data.JourneyPlan;

/**
 * A Leg object describes one leg of a journey to be handed off: the board and
 * alight stations, the calling points, platforms, times, mode and operator.
 */
public class Leg {

	private Integer id;
	private Board board;
	private Board alight;
	/**
	 * CRS codes in the same order as originInstants, so index i refers to the same stop.
	 */
	private List<String> origins;
	private List<String> destinations;
	private List<StationTime> originInstants;
	private List<StationTime> destinationInstants;
	/**
	 * Platforms that are not plain integers are left null.
	 */
	private Integer originPlatform;
	private Integer destinationPlatform;
	private JourneyPlan.RealtimeClassification realtimeClassification;
	private JourneyPlan.TravelModeEnum mode;
	private String trainRid;
	private String trainRetailId;
	private String trainTripId;
	/**
	 * Null when the leg has no operator code.
	 */
	private OperatorDetails operator;
	private TimeTable timetable;
	private UndergroundTravelInformation undergroundTravelInformation;

	public void setId(Integer id) {
		this.id = id;
	}

	public void setBoard(Board board) {
		this.board = board;
	}

	public void setAlight(Board alight) {
		this.alight = alight;
	}

	public void setOrigins(List<String> origins) {
		this.origins = origins;
	}

	public void setDestinations(List<String> destinations) {
		this.destinations = destinations;
	}

	public void setOriginInstants(List<StationTime> originInstants) {
		this.originInstants = originInstants;
	}

	public void setDestinationInstants(List<StationTime> destinationInstants) {
		this.destinationInstants = destinationInstants;
	}

	public void setOriginPlatform(Integer originPlatform) {
		this.originPlatform = originPlatform;
	}

	public void setDestinationPlatform(Integer destinationPlatform) {
		this.destinationPlatform = destinationPlatform;
	}

	public void setRealtimeClassification(JourneyPlan.RealtimeClassification realtimeClassification) {
		this.realtimeClassification = realtimeClassification;
	}

	public void setMode(JourneyPlan.TravelModeEnum mode) {
		this.mode = mode;
	}

	public void setTrainRid(String trainRid) {
		this.trainRid = trainRid;
	}

	public void setTrainRetailId(String trainRetailId) {
		this.trainRetailId = trainRetailId;
	}

	public void setTrainTripId(String trainTripId) {
		this.trainTripId = trainTripId;
	}

	public void setOperator(OperatorDetails operator) {
		this.operator = operator;
	}

	public void setTimetable(TimeTable timetable) {
		this.timetable = timetable;
	}

	public void setUndergroundTravelInformation(UndergroundTravelInformation undergroundTravelInformation) {
		this.undergroundTravelInformation = undergroundTravelInformation;
	}
}
