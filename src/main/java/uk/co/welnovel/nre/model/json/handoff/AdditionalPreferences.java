/*
 * Carries optional seating and on-board facility preferences for a journey: coach type, seat
 * direction and position, four facility flags, a cycle count and a list of miscellaneous
 * preferences. The constructor sets the facility flags and the cycle count to false and zero. The
 * enum fields and the list start as null.
 */
package uk.co.welnovel.nre.model.json.handoff;

import java.util.List;

public class AdditionalPreferences {

	private CoachTypeEnum coachType;
	private Boolean wiFi;
	private Boolean buffetCar;
	private Boolean powerSocket;
	private Boolean tableSeat;
	/**
	 * Number of cycles requested. The constructor sets it to 0 rather than leaving it null.
	 */
	private Integer cycles;
	private List<MiscPreferences> miscellaneous;
	private SeatDirectionEnum seatdirection;
	private SeatPositionEnum seatPosition;

	/**
	 * Gives the four flags and cycles non-null defaults, so their getters return false or 0 unless
	 * a setter later passes null. coachType, seatdirection, seatPosition and miscellaneous stay
	 * null.
	 */
	public AdditionalPreferences(){
		wiFi = false;
		buffetCar = false;
		powerSocket = false;
		tableSeat = false;
		cycles = 0;
	}

	public SeatDirectionEnum getSeatdirection() {
		return seatdirection;
	}
	public void setSeatdirection(SeatDirectionEnum seatdirection) {
		this.seatdirection = seatdirection;
	}
	public SeatPositionEnum getSeatPosition() {
		return seatPosition;
	}
	public void setSeatPosition(SeatPositionEnum seatPosition) {
		this.seatPosition = seatPosition;
	}
	public CoachTypeEnum getCoachType() {
		return coachType;
	}
	public void setCoachType(CoachTypeEnum coachType) {
		this.coachType = coachType;
	}
	public Boolean getWiFi() {
		return wiFi;
	}
	public void setWiFi(Boolean wiFi) {
		this.wiFi = wiFi;
	}
	public Boolean getBuffetCar() {
		return buffetCar;
	}
	public void setBuffetCar(Boolean buffetCar) {
		this.buffetCar = buffetCar;
	}
	public Boolean getPowerSocket() {
		return powerSocket;
	}
	public void setPowerSocket(Boolean powerSocket) {
		this.powerSocket = powerSocket;
	}
	public Boolean getTableSeat() {
		return tableSeat;
	}
	public void setTableSeat(Boolean tableSeat) {
		this.tableSeat = tableSeat;
	}
	public Integer getCycles() {
		return cycles;
	}
	public void setCycles(Integer cycles) {
		this.cycles = cycles;
	}

	public List<MiscPreferences> getMiscellaneous() {
		return miscellaneous;
	}

	public void setMiscellaneous(List<MiscPreferences> miscellaneous) {
		this.miscellaneous = miscellaneous;
	}
}
