package uk.co.welnovel.nre.webservice;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import uk.co.welnovel.nre.data.Board;
import uk.co.welnovel.nre.data.Station;

/**
 * One service row as returned by the web service. Flags start false and the join and divide lists
 * start empty, but setters may replace any of them with null.
 */
public class TrainService
{
	private Date scheduledTime;
	private Date estimatedTime;
	private Date actualTime;
	private Station originStation;
	/**
	 * The setter stores the list it is given, not a copy, so later changes by the caller show up
	 * here.
	 */
	private ArrayList<Station> originStationJoin = new ArrayList<Station>();
	private Station destinationStation;
	private ArrayList<Station> destinationStationDivide = new ArrayList<Station>();
	private String viaCity, viaCityDivide, viaCityJoin;
	private String platform;
	private String serviceID;
	private String operator;
	private String trainOperatorCode;
	/**
	 * The status flags are set independently. Nothing here stops, for example, cancelled and
	 * delayed both being true.
	 */
	private boolean isDelayed = false;
	private boolean isDeleted = false;
	private boolean isCancelled = false;
	private boolean isUncertain = false;
	private boolean isNoReport = false;
	/**
	 * Stays null until a caller sets it.
	 */
	private Board.BoardServiceType singleServiceType = null;

	/**
	 * @return the isNoReport
	 */
	public boolean isNoReport()
	{
		return isNoReport;
	}

	/**
	 * @param isNoReport the isNoReport to set
	 */
	public void setIsNoReport( boolean isNoReport )
	{
		this.isNoReport = isNoReport;
	}

	/**
	 * @return the isDelayed
	 */
	public boolean isDelayed()
	{
		return isDelayed;
	}

	/**
	 * @param isDelayed the isDelayed to set
	 */
	public void setIsDelayed( boolean isDelayed )
	{
		this.isDelayed = isDelayed;
	}

	/**
	 * @return the isDeleted
	 */
	public boolean isDeleted()
	{
		return isDeleted;
	}

	/**
	 * @param isDeleted the isDeleted to set
	 */
	public void setIsDeleted( boolean isDeleted )
	{
		this.isDeleted = isDeleted;
	}

	/**
	 * @return the isCancelled
	 */
	public boolean isCancelled()
	{
		return isCancelled;
	}

	/**
	 * @param isCancelled the isCancelled to set
	 */
	public void setIsCancelled( boolean isCancelled )
	{
		this.isCancelled = isCancelled;
	}

	/**
	 * @return the isUncertain
	 */
	public boolean isUncertain()
	{
		return isUncertain;
	}

	/**
	 * @param isUncertain the isUncertain to set
	 */
	public void setIsUncertain( boolean isUncertain )
	{
		this.isUncertain = isUncertain;
	}

	/**
	 * @return the scheduledTime
	 */
	public Date getScheduledTime()
	{
		return scheduledTime;
	}

	/**
	 * @param scheduledTime the scheduledTime to set
	 */
	public void setScheduledTime( Date scheduledTime )
	{
		this.scheduledTime = scheduledTime;
	}

	/**
	 * @return the estimatedTime
	 */
	public Date getEstimatedTime()
	{
		return estimatedTime;
	}

	/**
	 * @param estimatedTime the estimatedTime to set
	 */
	public void setEstimatedTime( Date estimatedTime )
	{
		this.estimatedTime = estimatedTime;
	}

	/**
	 * @return the actualTime
	 */
	public Date getActualTime()
	{
		return actualTime;
	}

	/**
	 * @param actualTime the actualTime to set
	 */
	public void setActualTime( Date actualTime )
	{
		this.actualTime = actualTime;
	}

	/**
	 * @return the originStation
	 */
	public Station getOriginStation()
	{
		return originStation;
	}

	/**
	 * @param originStation the originStation to set
	 */
	public void setOriginStation( Station originStation )
	{
		this.originStation = originStation;
	}

	/**
	 * @return the originStationJoin
	 */
	public ArrayList<Station> getOriginStationJoin()
	{
		// Returns the live list. Adding to it changes this service's join stations.
		return originStationJoin;
	}

	/**
	 * @param originStationJoin the originStationJoin to set
	 */
	public void setOriginStationJoin( ArrayList<Station> originStationJoin )
	{
		this.originStationJoin = originStationJoin;
	}

	/**
	 * @return the destinationStation
	 */
	public Station getDestinationStation()
	{
		return destinationStation;
	}

	/**
	 * @param destinationStation the destinationStation to set
	 */
	public void setDestinationStation( Station destinationStation )
	{
		this.destinationStation = destinationStation;
	}
	
	/**
	 * @return the destinationStationDivide
	 */
	public ArrayList<Station> getDestinationStationDivide()
	{
		// Returns the live list. Adding to it changes this service's divide stations.
		return destinationStationDivide;
	}

	/**
	 * @param destinationStationDivide the destinationStationDivide to set
	 */
	public void setDestinationStationDivide( ArrayList<Station> destinationStationDivide )
	{
		this.destinationStationDivide = destinationStationDivide;
	}

	/**
	 * @return the viaCity
	 */
	public String getViaCity()
	{
		return viaCity;
	}

	/**
	 * @param viaCity the viaCity to set
	 */
	public void setViaCity( String viaCity )
	{
		this.viaCity = viaCity;
	}
	
	/**
	 * @return the viaCityDivide
	 */
	public String getViaCityDivide()
	{
		return viaCityDivide;
	}

	/**
	 * @param viaCityDivide the viaCityDivide to set
	 */
	public void setViaCityDivide( String viaCityDivide )
	{
		this.viaCityDivide = viaCityDivide;
	}

	/**
	 * @return the viaCityJoin
	 */
	public String getViaCityJoin()
	{
		return viaCityJoin;
	}

	/**
	 * @param viaCityJoin the viaCityJoin to set
	 */
	public void setViaCityJoin( String viaCityJoin )
	{
		this.viaCityJoin = viaCityJoin;
	}

	/**
	 * @return the platform
	 */
	public String getPlatform()
	{
		return platform;
	}

	/**
	 * @param platform the platform to set
	 */
	public void setPlatform( String platform )
	{
		this.platform = platform;
	}

	/**
	 * @return the serviceID
	 */
	public String getServiceID()
	{
		return serviceID;
	}

	/**
	 * @param serviceID the serviceID to set
	 */
	public void setServiceID( String serviceID )
	{
		this.serviceID = serviceID;
	}

	/**
	 * @return the operator
	 */
	public String getOperator()
	{
		return operator;
	}

	/**
	 * @param operator the operator to set
	 */
	public void setOperator( String operator )
	{
		this.operator = operator;
	}

	/**
	 * @return the trainOperatorCode
	 */
	public String getTrainOperatorCode()
	{
		return trainOperatorCode;
	}

	/**
	 * @param trainOperatorCode the trainOperatorCode to set
	 */
	public void setTrainOperatorCode( String trainOperatorCode )
	{
		this.trainOperatorCode = trainOperatorCode;
	}

	/**
	 * @return the singleServiceType
	 */
	public Board.BoardServiceType getSingleServiceType()
	{
		return singleServiceType;
	}

	/**
	 * @param singleServiceType the singleServiceType to set
	 */
	public void setSingleServiceType( Board.BoardServiceType singleServiceType )
	{
		this.singleServiceType = singleServiceType;
	}

	/**
	 * Orders services by scheduled time, earliest first; for example 10:00 against 10:05 gives -1.
	 * A null service or null scheduled time gives 0, so that entry compares equal to any other.
	 */
	public static class ScheduledTimesComparator implements Comparator<TrainService>
	{
		@Override
		public int compare( TrainService first, TrainService second )
		{
			int result = 0;

			if ( first != null && second != null && first.scheduledTime != null && second.scheduledTime != null )
			{
				// Compares raw milliseconds. Equal instants leave the result at 0.
				if ( first.scheduledTime.getTime() > second.scheduledTime.getTime() )
				{
					result = 1;
				}
				else if ( first.scheduledTime.getTime() != second.scheduledTime.getTime() )
				{
					result = -1;
				}
			}

			return result;
		}
	};
}
