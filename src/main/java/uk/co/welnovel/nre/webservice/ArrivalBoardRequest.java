/*
 * Mutable parameters for a board query: the board station, an optional distant station, the row
 * count, a time, a time window, the board type and the service type. numRows starts at 10 and
 * timeWindow at 120. The other fields stay null until set. The setters store what they are given
 * without checking ranges or nulls, so any validation is left to the code that reads the request.
 */
package uk.co.welnovel.nre.webservice;

import java.util.Date;

import uk.co.welnovel.nre.data.Board;
import uk.co.welnovel.nre.data.Station;

public class ArrivalBoardRequest {

	private Station boardStation;
	private Station distantStation;
	private int numRows = 10; // defaults to 10
	/**
	 * Null until set.
	 */
	private Date time;
	private int timeWindow = 120;
	private Board.BoardType boardType;
	private Board.BoardServiceType boardServiceType;
	
	public Station getBoardStation() {
		return boardStation;
	}
	public Station getDistantStation() {
		return distantStation;
	}
	public int getNumRows() {
		return numRows;
	}
	public Date getTime() {
		return time;
	}
	public int getTimeWindow() {
		return timeWindow;
	}
	public void setBoardStation(Station boardStation) {
		this.boardStation = boardStation;
	}
	public void setDistantStation(Station distantStation) {
		this.distantStation = distantStation;
	}
	public void setNumRows(int numRows) {
		this.numRows = numRows;
	}
	public void setTime(Date time) {
		this.time = time;
	}
	public void setTimeWindow(int timeWindow) {
		this.timeWindow = timeWindow;
	}
	public Board.BoardType getBoardType() {
		return boardType;
	}
	public void setBoardType(Board.BoardType boardType) {
		this.boardType = boardType;
	}
	public Board.BoardServiceType getBoardServiceType() {
		return boardServiceType;
	}
	public void setBoardServiceType(Board.BoardServiceType boardServiceType) {
		this.boardServiceType = boardServiceType;
	} 
	
	
	
}
