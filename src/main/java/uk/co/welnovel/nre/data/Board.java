/*
 * Holds one station board: the board station and a distant station, whether it lists arrivals or
 * departures, the services shown, a severity and disruption messages, and display flags. Besides
 * plain accessors, two methods summarise the services as comma-joined strings, and getIcon picks a
 * label from the board station's home or work flag.
 */
package uk.co.welnovel.nre.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import uk.co.welnovel.nre.NREApp;

public class Board implements Serializable{

	public static enum BoardType{
		ARRIVING,
		DEPARTING;
	}

	public static enum BoardServiceType{
		TRAIN,
		BUS,
		FERRY,
		JOINED;
	}

	public static enum DelayType{
		DELAYED,
		ON_TIME,
		EARLY,
		NO_INFO;
	}

	/**
	 * Fixed serial version; changing it makes previously serialized boards unreadable.
	 */
	private static final long serialVersionUID = -2411203559102381657L;

	private Disruption[] nrccMessages;

	private Station stationBoard;
	private Station stationDistant;
	private Date lastUpdated;
	private ArrayList<SingleService> services;
	private BoardType boardType;
	private Disruption.DisruptionSeverity disruptionSeverity;
	private boolean boardEarlier = false;
	/**
	 * Defaults to TRAIN until setBoardServiceType is called.
	 */
	private BoardServiceType boardServiceType = BoardServiceType.TRAIN;
	private boolean isReportOverdueShown = false;

	private boolean isFavourite = false;
	private boolean isCreatedVirtually = false;

	public BoardType getBoardType() {
		return boardType;
	}
	public Date getLastUpdated() {
		return lastUpdated;
	}
	public ArrayList<SingleService> getServices() {
		return services;
	}
	public Station getStationBoard() {
		return stationBoard;
	}
	public Station getStationDistant() {
		return stationDistant;
	}
	public boolean isFavourite() {
		return isFavourite;
	}
	public void setBoardType(BoardType boardType) {
		this.boardType = boardType;
	}
	public void setFavourite(boolean isFavourite) {
		this.isFavourite = isFavourite;
	}
	public void setLastUpdated(Date lastUpdated) {
		this.lastUpdated = lastUpdated;
	}
	public void setServices(ArrayList<SingleService> services) {
		this.services = services;
	}
	public void setStationBoard(Station station) {
		this.stationBoard = station;
	}
	public void setStationDistant(Station station) {
		this.stationDistant = station;
	}
	public String getIcon() {
		// Requires stationBoard to be set. Home is checked before work, so a station flagged as
		// both gives HOME; any other station gives FAV.
		if (stationBoard.isHome()){
			return "HOME";
		}else if (stationBoard.isWork()){
			return "WORK";
		}else{
			return "FAV";
		}
	}

	public Disruption.DisruptionSeverity getDisruptionSeverity() {
		return disruptionSeverity;
	}
	public void setDisruptionSeverity(Disruption.DisruptionSeverity disruptionSeverity) {
		this.disruptionSeverity = disruptionSeverity;
	}
	public BoardServiceType getBoardServiceType() {
		return boardServiceType;
	}
	public void setBoardServiceType(BoardServiceType boardServiceType) {
		this.boardServiceType = boardServiceType;
	}
	public boolean isCreatedVirtually() {
		return isCreatedVirtually;
	}
	public void setCreatedVirtually(boolean isCreatedVirtually) {
		this.isCreatedVirtually = isCreatedVirtually;
	}
	public Disruption[] getNrccMessages() {
		return nrccMessages;
	}
	public void setNrccMessages(Disruption[] nrccMessages) {
		this.nrccMessages = nrccMessages;
	}
	public boolean isReportOverdueShown() {
		return isReportOverdueShown;
	}
	public void setReportOverdueShown(boolean isReportOverdueShown) {
		this.isReportOverdueShown = isReportOverdueShown;
	}
	
	public String getTrainOperatorCodes(){
		// Collects each service's operator code into a set, skipping null and empty codes, so
		// duplicates appear once; e.g. codes X, X, Y give X and Y joined by a comma. The codes
		// come from a HashSet, so their order in the result is not fixed. A null services list
		// gives an empty string.
		if (services == null) return "";
		Set<String> codes = new HashSet<String>();
		for (SingleService ss : services) {
			String code = ss.getTrainOperatorCode();
			if (code != null && !code.isEmpty()) codes.add(code);
		}
		return NREApp.join(codes, ",");
	}
	
	public String getTrainStatusCodes(){
		// Yields at most two tokens: del if any service's delayInfo() is DELAYED and can if any
		// service is cancelled, and one service may add both. The tokens come from a HashSet, so
		// their order is not fixed; a null list gives an empty string.
		if (services == null) return "";
		Set<String> statuses = new HashSet<String>();
		for (SingleService ss : services) {
			if (ss.delayInfo() == DelayType.DELAYED) statuses.add("del");
			if (ss.isCancelled) statuses.add("can");
		}
		return NREApp.join(statuses, ",");
	}
	
	public boolean isBoardEarlier() {
		return boardEarlier;
	}
	public void setBoardEarlier(boolean boardEarlier) {
		this.boardEarlier = boardEarlier;
	}
	

}
