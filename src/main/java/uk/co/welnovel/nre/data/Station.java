/*
 * Models a station, a station group or a postcode location. It holds identity codes (id, CRS,
 * NLC), an address, coordinates, a distance used for sorting, and flags for the user's home, work,
 * favourite and recent roles. Display helpers turn those flags into short codes and drawable ids,
 * and build station names with inline Underground (LU) or DLR icons. Those icon spans live in
 * static fields, are created on first use from the app context, and are shared by every instance.
 * Static helpers check validity and compare stations by CRS, and a nested comparator sorts
 * stations by distance.
 */
package uk.co.welnovel.nre.data;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import java.io.Serializable;
import java.util.Comparator;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.util.Utils;
import uk.co.welnovel.nre.util.general.NREStringUtils;
import uk.co.dravovo.google.R;

public class Station implements Serializable, Cloneable
{
	private static final long serialVersionUID = -5831589750021379631L;
	
	/**
	 * getType returns one of these three values.
	 */
	public final static int STATION_TYPE_NRE = 1;
	public final static int STATION_TYPE_DLR = 2;
	public final static int STATION_TYPE_UND = 3;
	
	/**
	 * These are only constants here; no method in this class checks a list size against them.
	 */
	public final static int RECENT_LIMIT = 20;
	public final static int RECENT_LIVE_TRAIN_LIMIT = 5;
	public final static int FAVOURITE_LIMIT = 5;
	public final static int FAVOURITE_STATION_LIMIT = 3;
	
	public final static int TYPE_HOME = 1;
	public final static int TYPE_WORK = 2;
	public final static int TYPE_RECENT = 3;
	public final static int TYPE_FAVOURITE = 4;
	public final static int TYPE_FAVOURITE_STATION = 5;
	public final static int TYPE_RECENT_LIVE_TRAIN = 6;
	
	/**
	 * Stays null until an id is assigned; isValid treats a null id as an invalid station.
	 */
	private Integer id = null;
	private String name;
	private String CRS;
	private String NLC;
	private String addressLine1;
	private String addressLine2;
	private String addressLine3;
	private String addressLine4;
	private String addressLine5;
	private String postcode;
	private double longitude = 0;
	private double latitude  = 0;
	private double distance = 0;
	private boolean hasGroup = false;
	private boolean isLU = false;
	private boolean isDLR = false;
	private boolean isGroup = false;
	private boolean isPostcodeMode = false;
	private boolean isFavourite = false;
	private boolean isFavouriteLiveTrain = false;
	private boolean isRecent = false;
	private boolean isHome = false;
	private boolean isWork = false;
	private boolean isRecentLiveTrain = false;
	private String groupCRS;
	private long groupId;
	/**
	 * Holds -1 until setNreStationId is called.
	 */
	private int nreStationId = -1;
	
	/**
	 * Static caches: each span is built once and then reused on every Station's text.
	 */
	private static ImageSpan LU_SPAN, LU_SPAN_SMALL, DLR_SPAN, DLR_SPAN_SMALL;
	
	/**
	 * A station is valid when it is non-null and has an id; the name and CRS are not checked.
	 */
	public static boolean isValid(Station s)
	{
		if (s == null || s.getId() == null)
		{
			return false;
		}
		
		return true;
	}
	
	public double getDistance()
	{
		return distance;
	}
	
	public void setDistance(double distance)
	{
		this.distance = distance;
	}
	
	public double getLongitude()
	{
		return longitude;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public String getPostcode()
	{
		return postcode;
	}

	public void setPostcode(String postcode)
	{
		// A null postcode stays null; any other value is stored in upper case. The constructors
		// store their postcode argument as given, without this change.
		this.postcode = postcode == null ? null : postcode.toUpperCase();
	}

	public String getCRS()
	{
		return CRS;
	}
	
	public void setCRS(String CRS)
	{
		this.CRS = CRS;
	}
	
	/**
	 * When the name is null or empty it falls back in order: CRS in brackets (CRS "XYZ" gives
	 * "[XYZ]"), then the postcode, then "". Use getNameOnly to get the raw field.
	 */
	public String getName()
	{
		if (NREStringUtils.isNullOrEmpty(name))
		{
			if (CRS != null)
			{
				return "[" + CRS + "]";
			}
			else if (postcode != null)
			{
				return postcode;
			}
		
			return "";
		}
		
		return name;
	}
	
	public String getNameOnly()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public Integer getId()
	{
		return id;
	}
	
	/**
	 * Takes an int, so once an id is set it cannot go back to null through this setter.
	 */
	public void setId(int id)
	{
		this.id = id;
	}
	
	public Station()
	{
	}
	
	public Station(String CRS, boolean isHome, boolean isWork, boolean isFavourite)
	{
		this.setCRS(CRS);
		// The CRS also becomes the name, so getName shows the bare code until a real name is set.
		this.setName(CRS);
		this.setHome(isHome);
		this.setWork(isWork);
		this.setFavourite(isFavourite);
	}
	
	public Station(Integer id, String name, String CRS, boolean isLU, boolean isDLR, boolean isGroup, double lng, double lat, String addressLine1, String addressLine2,
			String addressLine3, String addressLine4, String addressLine5, String postcode, String groupCRS)
	{
		this.id = id;
		this.name = name;
		this.CRS = CRS;
		this.isLU = isLU;
		this.isDLR = isDLR;
		this.isGroup = isGroup;
		this.longitude = lng;
		this.latitude = lat;
		this.addressLine1 = addressLine1;
		this.addressLine2 = addressLine2;
		this.addressLine3 = addressLine3;
		this.addressLine4 = addressLine4;
		this.addressLine5 = addressLine5;
		this.postcode = postcode;
		this.groupCRS = groupCRS;
	}
	
	public Station(Integer id, String name, String CRS, String postcode, double lng, double lat, boolean isLU, boolean isDLR, boolean isGroup)
	{
		this.id = id;
		this.name = name;
		this.CRS = CRS;
		this.postcode = postcode;
		this.longitude = lng;
		this.latitude = lat;
		this.isLU = isLU;
		this.isDLR = isDLR;
		this.isGroup = isGroup;
	}
	
	public Station(int id, String name, String CRS)
	{
		this.id = id;
		this.name = name;
		this.CRS = CRS;
	}
	
	public Station(String name, String CRS)
	{
		this.name = name;
		this.CRS = CRS;
	}

	@Override
	public String toString()
	{
		return "_id=" + this.getId() + "; name=" + this.getName() + "; CRS=" + this.getCRS() + "; postcode=" + this.getPostcode();
	}

	public boolean isFavourite()
	{
		return isFavourite;
	}

	public void setFavourite(boolean isFavourite)
	{
		this.isFavourite = isFavourite;
	}

	public boolean isRecent()
	{
		return isRecent;
	}

	public void setRecent(boolean isRecent)
	{
		this.isRecent = isRecent;
	}

	public boolean isHome()
	{
		return isHome;
	}

	public void setHome(boolean isHome)
	{
		this.isHome = isHome;
	}

	public boolean isWork()
	{
		return isWork;
	}

	public void setWork(boolean isWork)
	{
		this.isWork = isWork;
	}

	public boolean getIsLU()
	{
		return isLU;
	}

	public void setIsLU(boolean isLU)
	{
		this.isLU = isLU;
	}

	public boolean getIsDLR()
	{
		return isDLR;
	}

	public void setIsDLR(boolean isDLR)
	{
		this.isDLR = isDLR;
	}
	
	public boolean hasGroup()
	{
		return hasGroup;
	}
	
	public void hasGroup(boolean hasGroup)
	{
		this.hasGroup = hasGroup;
	}

	/**
	 * Precedence is home, then work, then favourite, then recent; "" means no role flag is set.
	 */
	public String getIconFav()
	{
		if (isHome())
		{
			return "HO";
		}
		else if (isWork())
		{
			return "WO";
		}
		else if (isFavourite())
		{
			return "FAV";
		}
		else if (isRecent())
		{
			return "REC";
		}
		
		return "";
	}
	
	/**
	 * With includeHomeWork false, the home, work and favourite checks are all skipped and only the
	 * live-train favourite flag can give the favourite icon. The recent icon is also the fallback,
	 * so a station with no flags at all still gets it.
	 */
	public int getIconFavResource(boolean includeHomeWork)
	{
		if (includeHomeWork)
		{
			if (isHome())
			{
				return R.drawable.icon_home;
			}
			else if (isWork())
			{
				return R.drawable.icon_work;
			}
			else if (isFavourite())
			{
				return R.drawable.icon_favourite;
			}
		}
		
		if (isFavouriteLiveTrain())
		{
			return R.drawable.icon_favourite;
		}
		else if (isRecent())
		{
			return R.drawable.icon_recent;
		}
		
		return R.drawable.icon_recent;
	}

	public String getAddressLine1()
	{
		return addressLine1;
	}

	public void setAddressLine1(String addressLine1)
	{
		this.addressLine1 = addressLine1;
	}

	public String getAddressLine2()
	{
		return addressLine2;
	}

	public void setAddressLine2(String addressLine2)
	{
		this.addressLine2 = addressLine2;
	}

	public String getAddressLine3()
	{
		return addressLine3;
	}

	public void setAddressLine3(String addressLine3)
	{
		this.addressLine3 = addressLine3;
	}

	public String getAddressLine4()
	{
		return addressLine4;
	}

	public void setAddressLine4(String addressLine4)
	{
		this.addressLine4 = addressLine4;
	}

	public String getAddressLine5()
	{
		return addressLine5;
	}

	public void setAddressLine5(String addressLine5)
	{
		this.addressLine5 = addressLine5;
	}
	
	public boolean isGroup()
	{
		return isGroup;
	}
	
	public void setGroup(boolean isGroup)
	{
		this.isGroup = isGroup;
	}
	
	/**
	 * A station with both the LU and DLR flags, or with neither, counts as a National Rail type.
	 */
	public int getType()
	{
		if (isDLR && !isLU)
		{
			return Station.STATION_TYPE_DLR;
		}
		
		if (isLU && !isDLR)
		{
			return Station.STATION_TYPE_UND;
		}

		return Station.STATION_TYPE_NRE;
	}

	/**
	 * DLR is checked first, so a station with both flags gives "DLR" here even though getType
	 * gives NRE.
	 */
	public String getIconType()
	{
		if (isDLR)
		{
			return "DLR";
		}
		
		if (isLU)
		{
			return "UND";
		}
		
		return "";
	}

	/**
	 * Names for stations that are neither LU nor DLR are returned unchanged. On Ice Cream Sandwich
	 * and later, icons are drawn over the trailing spaces from getSpannableStringBuilder. For
	 * example, "Bank" becomes "Bank   " with length 7. For a station with both flags, the LU icon
	 * covers index 6, a space is appended to make length 8, and the DLR icon covers index 7. Below
	 * Ice Cream Sandwich a text label is appended instead.
	 */
	public CharSequence getStationSpannable(String name, boolean small)
	{
		if (isLU || isDLR)
		{
			SpannableStringBuilder ssb = getSpannableStringBuilder(name);
			ImageSpan image1 = null;
			
			String text = "";
			if (isLU && !isDLR)
			{
				image1 = (small) ? getSmallLUImageSpan() : getLUImageSpan();
				text = "[LU]";
			}
			else if (isDLR && !isLU)
			{
				image1 = (small) ? getSmallDLRImageSpan() : getDLRImageSpan();
				text = "[DLR]";
			}
			else if (isDLR && isLU)
			{
				// The LU icon goes on the current last character, the DLR icon on an extra space after it
				setStationIcon(ssb, (small) ? getSmallLUImageSpan() : getLUImageSpan());
				image1 = (small) ? getSmallDLRImageSpan() : getDLRImageSpan();
				text = "[LU & DLR]";
				
				// The extra space gives the DLR icon its own character, so it does not replace the
				// LU icon on the current last one.
				if (!Utils.isSDKBelowIceCreamSandwich())
				{
					ssb.append(" ");
				}
			}
			
			// On older SDKs the builder has one trailing space, and a label such as "[LU]" follows
			// it in place of icons.
			if (Utils.isSDKBelowIceCreamSandwich())
			{
				ssb.append(text);
			}
			else
			{
				setStationIcon(ssb, image1);
			}
			
			return ssb;
		}
		
		return name;
	}
	
	/**
	 * An ImageSpan draws its image in place of the character it covers, so this always swaps out
	 * the builder's last character. It does nothing for a null span or on older SDKs.
	 */
	protected void setStationIcon(SpannableStringBuilder ssb, ImageSpan span)
	{
		if (span != null && !Utils.isSDKBelowIceCreamSandwich())
		{
			int len = ssb.length();
			ssb.setSpan(span, len - 1, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}
	}

	protected ImageSpan getLUImageSpan()
	{
		if (LU_SPAN == null)
		{
			// Uses the application context because the span is held in a static field and shared
			// across all instances.
			LU_SPAN = new ImageSpan(NREApp.getAppContext(), R.drawable.icon_tubestation_from, DynamicDrawableSpan.ALIGN_BASELINE);
		}
		
		return LU_SPAN;
	}
	
	protected ImageSpan getSmallLUImageSpan()
	{
		if (LU_SPAN_SMALL == null)
		{
			LU_SPAN_SMALL = new ImageSpan(NREApp.getAppContext(), R.drawable.icon_tubestation_to, DynamicDrawableSpan.ALIGN_BASELINE);
		}
		
		return LU_SPAN_SMALL;
	}

	protected ImageSpan getSmallDLRImageSpan()
	{
		if (DLR_SPAN_SMALL == null)
		{
			DLR_SPAN_SMALL = new ImageSpan(NREApp.getAppContext(), R.drawable.icon_dlr_to, DynamicDrawableSpan.ALIGN_BASELINE);
		}
		
		return DLR_SPAN_SMALL;
	}
	
	protected ImageSpan getDLRImageSpan()
	{
		if (DLR_SPAN == null)
		{
			DLR_SPAN = new ImageSpan(NREApp.getAppContext(), R.drawable.icon_dlr_from, DynamicDrawableSpan.ALIGN_BASELINE);
		}
		
		return DLR_SPAN;
	}
	
	/**
	 * Sorts in ascending order of distance; equal distances compare as 0.
	 */
	public static class StationDistanceComparator implements Comparator<Station>
	{
		@Override
		public int compare(Station lhs, Station rhs)
		{
			return lhs.getDistance() > rhs.getDistance() ? (1) : (lhs.getDistance() == rhs.getDistance() ? 0 : -1);
		}
	}

	/**
	 * Unlike the cached getters, this makes a new span on every call.
	 */
	protected ImageSpan createImageSpan(int resourceId)
	{
		return new ImageSpan(NREApp.getAppContext(), resourceId, DynamicDrawableSpan.ALIGN_BASELINE);
	}

	protected SpannableStringBuilder getSpannableStringBuilder(String name)
	{
		// Below Ice Cream Sandwich only one space is added, to separate the appended label. Later
		// SDKs get three spaces so the icons have characters to cover.
		return new SpannableStringBuilder(name + (Utils.isSDKBelowIceCreamSandwich() ? " " : "   "));
	}
	
	public boolean isRecentLiveTrain()
	{
		return isRecentLiveTrain;
	}
	
	public void setRecentLiveTrain(boolean isRecentLiveTrain)
	{
		this.isRecentLiveTrain = isRecentLiveTrain;
	}
	
	public boolean isFavouriteLiveTrain()
	{
		return isFavouriteLiveTrain;
	}
	
	public void setFavouriteLiveTrain(boolean isFavouriteLiveTrain)
	{
		this.isFavouriteLiveTrain = isFavouriteLiveTrain;
	}

	public String getGroupCRS()
	{
		return groupCRS;
	}

	public void setGroupCRS(String groupCRS)
	{
		this.groupCRS = groupCRS;
	}

	public long getGroupId()
	{
		return groupId;
	}

	public void setGroupId(long groupId)
	{
		this.groupId = groupId;
	}

	public int getNreStationId() 
	{
		return nreStationId;
	}

	public void setNreStationId(int nreStationId) 
	{
		this.nreStationId = nreStationId;
	}
    
    /**
     * Two stations match only when both have a non-null CRS and the codes are equal; ids and names
     * are ignored, and two null stations do not match.
     */
    public static boolean compare(final Station s1, final Station s2)
    {
    	if (s1 == null || s2 == null || s1.getCRS() == null || s2.getCRS() == null)
    	{
    		return false;
    	}
    	
    	return s1.getCRS().equals(s2.getCRS());
    }

	public boolean isPostcodeMode()
	{
		return isPostcodeMode;
	}

	public void setPostcodeMode(boolean isPostcodeMode)
	{
		this.isPostcodeMode = isPostcodeMode;
	}

	public String getNLC()
	{
		return NLC;
	}

	public void setNLC(String nLC) 
	{
		NLC = nLC;
	}
	
	/**
	 * Object.clone makes a shallow copy, so both stations share the same String references.
	 * Because the class implements Cloneable, the catch branch is not reached.
	 */
	@Override
    public Object clone() 
	{
       try
       {
    	   return super.clone();
       }
       catch (CloneNotSupportedException e)
       {
           throw new InternalError(e.toString());
       }
    }
}
