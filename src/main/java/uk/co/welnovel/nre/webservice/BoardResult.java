/*
 * Holds one parsed board reply: when it was generated, any NRCC disruption messages, the train
 * services and a service type. The service type is decoded from a one-letter code.
 */
package uk.co.welnovel.nre.webservice;

import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.SerializationUtils;

import uk.co.welnovel.nre.data.Board;
import uk.co.welnovel.nre.data.Disruption;

public class BoardResult {

	private Date generatedTime;
	private Disruption[] nrccMessages;
	private ArrayList<TrainService> trainServices;
	private Board.BoardServiceType serviceType = null;
	
	public Disruption[] getNrccMessages() {
		return nrccMessages;
	}
	public void setNrccMessages(Disruption[] nrccMessages) {
		// Stores a deep copy made with SerializationUtils.clone, so later edits to the caller's
		// array do not reach this result. A null array is stored as null.
		this.nrccMessages = SerializationUtils.clone(nrccMessages);
	}
	/**
	 * Returns the stored list itself, so changes made by the caller show up here.
	 */
	public ArrayList<TrainService> getTrainServices() {
		return trainServices;
	}
	public void setTrainServices(ArrayList<TrainService> trainServices) {
		this.trainServices = trainServices;
	}
	public Date getGeneratedTime() {
		return generatedTime;
	}
	public void setGeneratedTime(Date generatedTime) {
		this.generatedTime = generatedTime;
	}
	public Board.BoardServiceType getServiceType() {
		return serviceType;
	}
	/**
	 * Maps the codes B to BUS, P to TRAIN, S to FERRY and J to JOINED. Any other value, including
	 * null, leaves the previous type unchanged, which is null if nothing has been set yet.
	 */
	public void setServiceTypeByString(String serviceType) {	
		if ("B".equals(serviceType)) { this.serviceType = Board.BoardServiceType.BUS;}
		else if ("P".equals(serviceType)) {this.serviceType = Board.BoardServiceType.TRAIN;}
		else if ("S".equals(serviceType)) {this.serviceType = Board.BoardServiceType.FERRY;}
		else if ("J".equals(serviceType)) {this.serviceType = Board.BoardServiceType.JOINED;}
	}
	
}
