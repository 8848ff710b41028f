/*
 * Holds the data for one train service in a Serializable bean: status flags, operator and platform
 * text, origin and destination stations with lists for joining and dividing portions, and the
 * scheduled, estimated and actual times. delayInfo compares the actual time, or if that is missing
 * the estimated time, with the scheduled time. timeDifference builds on delayInfo and
 * hasDepartedOrArrived to give a whole number of minutes. Callers fill the object through its
 * setters and read it back through getters with no checking, and the list getters hand back the
 * stored list objects themselves.
 */
package uk.co.welnovel.nre.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class SingleService implements Serializable 
{
	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 3142054913771912954L;
	/**
	 * This field is package-private, unlike the others, so classes in this package can read or
	 * write it directly as well as through the accessors.
	 */
	boolean isCancelled = false;
	private boolean isDelayed = false;
	private boolean isDeleted = false;
	private boolean isUncertain = false;
	private boolean isNoReport = false;
	
	private String operator;
	private String viaCity;
	private String alert;
	private String serviceID;
	private String platform;
	private String trainOperatorCode = null;
	private ArrayList<Station> originStationJoin;
	private ArrayList<Station> destinationStationDivide;
	private String viaCityJoin;
	private String viaCityDivide;
	
	private Date scheduledTime;
	private Date estimatedTime;
	private Date actualTime;
	
	private Station destinationStation;
	private Station originStation;
	
	private Board.BoardType boardType;
	private Board.BoardServiceType boardServiceType;
	
	/**
	 * Classifies against scheduledTime, preferring actualTime over estimatedTime when both are
	 * set. The comparison is to the millisecond, so an estimate one second past schedule already
	 * counts as DELAYED.
	 */
	public Board.DelayType delayInfo()
	{
		Date last = new Date();
		
		if ((estimatedTime == null) && (actualTime == null))
			return Board.DelayType.NO_INFO;
		
		// Once an actual time exists it wins, so an estimate left over from before departure is
		// ignored.
		if(actualTime!=null)
			last = actualTime;
		else
			last = estimatedTime;
			
		if(last.compareTo(scheduledTime) == 0)
			return Board.DelayType.ON_TIME;
		else if(last.compareTo(scheduledTime)<0)
			return Board.DelayType.EARLY;
		else if(last.compareTo(scheduledTime)>0)
			return Board.DelayType.DELAYED;
		else
			return Board.DelayType.NO_INFO;	
	}
	
	/**
	 * A service counts as departed or arrived exactly when an actual time has been set.
	 */
	public boolean hasDepartedOrArrived()
	{
		if(actualTime == null)
			return false;
		else
			return true;
	}
	
	/**
	 * Returns the whole minutes between the scheduled time and the actual or estimated time,
	 * always as a positive number whether the train is late or early. For example, scheduled
	 * 10:00:00 with estimate 10:07:50 gives 470000 ms, and 470000 / 60000 = 7. ON_TIME and NO_INFO
	 * return 0.
	 */
	public int timeDifference()
	{
		int diff = 0;
		if(this.delayInfo()==Board.DelayType.DELAYED || this.delayInfo()==Board.DelayType.EARLY)
		{
			if(this.hasDepartedOrArrived())
				diff = (int)Math.floor(Math.abs(this.actualTime.getTime()-this.scheduledTime.getTime())/(1000*60));
			else
				diff = (int)Math.floor(Math.abs(this.estimatedTime.getTime()-this.scheduledTime.getTime())/(1000*60));
		}
			
		// Because of Math.abs, diff is never negative. A delay shorter than one minute is classed
		// DELAYED by delayInfo but still returns 0 here.
		if ( diff > 0 )
			return diff;
		else
			return 0;
	}

	public String getViaCity() {
		return 	viaCity ;
	}

	public void setViaCity(String viaCity) {
		this.viaCity = viaCity;
	}

	public Date getActualTime() {
		return actualTime;
	}

	public String getAlert() {
		return alert;
	}
	
	public Board.BoardType getBoardType() {
		return boardType;
	}
	
	public Board.BoardServiceType getBoardServiceType() {
	
		return boardServiceType;
	}

	public Station getDestinationStation() {
	
		return destinationStation;
	}

	public Date getEstimatedTime() {

		return estimatedTime;
	}

	public Station getOriginStation() {
		
		return originStation;
	}

	public String getPlatform() {
		return platform;
	}

	public Date getScheduledTime() {
		
		return scheduledTime;
	}

	public String getServiceID() {

		return serviceID;
	}

	public boolean isCancelled() {

		return isCancelled;
	}

	public boolean isDelayed() {
		return isDelayed;
	}

	public void setActualTime(Date actualTime) {
		this.actualTime = actualTime;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}
	
	public void setBoardType(Board.BoardType boardType) {
		this.boardType = boardType;
	}
	
	public void setBoardServiceType(Board.BoardServiceType boardServiceType) {
		this.boardServiceType = boardServiceType;
	}

	public void setCancelled(boolean isCancelled) {
		this.isCancelled = isCancelled;
	}

	public void setDelayed(boolean isDelayed) {
		this.isDelayed = isDelayed;
	}

	public void setDestinationStation(Station destinationStation) {
		this.destinationStation = destinationStation;
	}

	public void setEstimatedTime(Date estimatedTime) {
		this.estimatedTime = estimatedTime;
	}

	public void setOriginStation(Station originStation) {
		this.originStation = originStation;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setScheduledTime(Date scheduledTime) {
		this.scheduledTime = scheduledTime;
	}

	public void setServiceID(String serviceID) {
		this.serviceID = serviceID;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public boolean isUncertain() {
		return isUncertain;
	}

	public void setUncertain(boolean isUncertain) {
		this.isUncertain = isUncertain;
	}

	public ArrayList<Station> getDestinationStationDivide() {
		return destinationStationDivide;
	}

	public void setDestinationStationDivide(
			ArrayList<Station> destinationStationDivide) {
		this.destinationStationDivide = destinationStationDivide;
	}

	public String getViaCityDivide() {
		return viaCityDivide;
	}

	public void setViaCityDivide(String viaCityDivide) {
		this.viaCityDivide = viaCityDivide;
	}

	public ArrayList<Station> getOriginStationJoin() {
		return originStationJoin;
	}

	public void setOriginStationJoin(ArrayList<Station> originStationJoin) {
		this.originStationJoin = originStationJoin;
	}

	public String getViaCityJoin() {
		return viaCityJoin;
	}

	public void setViaCityJoin(String viaCityJoin) {
		this.viaCityJoin = viaCityJoin;
	}

	public String getTrainOperatorCode() {
		return trainOperatorCode;
	}

	public void setTrainOperatorCode(String trainOperatorCode) {
		this.trainOperatorCode = trainOperatorCode;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public boolean isNoReport() {
		return isNoReport;
	}

	public void setNoReport(boolean isNoReport) {
		this.isNoReport = isNoReport;
	}
}
