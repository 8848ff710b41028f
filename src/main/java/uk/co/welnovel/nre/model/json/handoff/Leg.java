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

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Board getBoard() {
		return board;
	}

	public void setBoard(Board board) {
		this.board = board;
	}

	public Board getAlight() {
		return alight;
	}

	public void setAlight(Board alight) {
		this.alight = alight;
	}

	public List<String> getOrigins() {
		return origins;
	}

	public void setOrigins(List<String> origins) {
		this.origins = origins;
	}

	public List<String> getDestinations() {
		return destinations;
	}

	public void setDestinations(List<String> destinations) {
		this.destinations = destinations;
	}

	public List<StationTime> getOriginInstants() {
		return originInstants;
	}

	public void setOriginInstants(List<StationTime> originInstants) {
		this.originInstants = originInstants;
	}

	public List<StationTime> getDestinationInstants() {
		return destinationInstants;
	}

	public void setDestinationInstants(List<StationTime> destinationInstants) {
		this.destinationInstants = destinationInstants;
	}

	public Integer getOriginPlatform() {
		return originPlatform;
	}

	public void setOriginPlatform(Integer originPlatform) {
		this.originPlatform = originPlatform;
	}

	public Integer getDestinationPlatform() {
		return destinationPlatform;
	}

	public void setDestinationPlatform(Integer destinationPlatform) {
		this.destinationPlatform = destinationPlatform;
	}

	public JourneyPlan.RealtimeClassification getRealtimeClassification() {
		return realtimeClassification;
	}

	public void setRealtimeClassification(JourneyPlan.RealtimeClassification realtimeClassification) {
		this.realtimeClassification = realtimeClassification;
	}

	public JourneyPlan.TravelModeEnum getMode() {
		return mode;
	}

	public void setMode(JourneyPlan.TravelModeEnum mode) {
		this.mode = mode;
	}

	public String getTrainRid() {
		return trainRid;
	}

	public void setTrainRid(String trainRid) {
		this.trainRid = trainRid;
	}

	public String getTrainRetailId() {
		return trainRetailId;
	}

	public void setTrainRetailId(String trainRetailId) {
		this.trainRetailId = trainRetailId;
	}

	public String getTrainTripId() {
		return trainTripId;
	}

	public void setTrainTripId(String trainTripId) {
		this.trainTripId = trainTripId;
	}

	public OperatorDetails getOperator() {
		return operator;
	}

	public void setOperator(OperatorDetails operator) {
		this.operator = operator;
	}

	public TimeTable getTimetable() {
		return timetable;
	}

	public void setTimetable(TimeTable timetable) {
		this.timetable = timetable;
	}

	public UndergroundTravelInformation getUndergroundTravelInformation() {
		return undergroundTravelInformation;
	}

	public void setUndergroundTravelInformation(UndergroundTravelInformation undergroundTravelInformation) {
		this.undergroundTravelInformation = undergroundTravelInformation;
	}
}
