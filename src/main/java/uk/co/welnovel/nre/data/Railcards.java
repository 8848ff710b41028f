/*
 * Holds one process-wide railcard catalogue, keyed by code and seeded in a fixed order the first
 * time getInstance is called; get looks a railcard up by code, and getRailcardList returns the
 * entries as a list in that same order.
 */
package uk.co.welnovel.nre.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class Railcards
{
	public static class Railcard implements Serializable
	{
		private static final long serialVersionUID = -3219641479219240998L;

		public Railcard(String code, String name)
		{
			this.code = code;
			this.name = name;
		}

		private String code;

		private String name;

		public String getCode()
		{
			return code;
		}

		public String getName()
		{
			return name;
		}
	}
	
	/**
	 * volatile, so the double-checked test in getInstance sees a fully built catalogue.
	 */
	private volatile static Railcards instance = null;
	
	private LinkedHashMap<String, Railcard> railcards;
	
	private ArrayList<Railcard> railcardList;
	
	private Railcards()
	{
	    // LinkedHashMap keeps insertion order, and that is the order getRailcardList later
	    // returns.
	    railcards = new LinkedHashMap<String, Railcard>();
	    railcardList = new ArrayList<Railcard>();
		this.add(new Railcard("FAM", "Family & Friends Railcard"));
		this.add(new Railcard("JCP", "Jobcentre Plus Discount Card"));
		this.add(new Railcard("DCR", "Devon & Cornwall Railcard"));
		this.add(new Railcard("DIS", "Disabled Persons Railcard"));
		this.add(new Railcard("DCG", "Devon & Cornwall Gold Card"));
		this.add(new Railcard("HMF", "HM Forces Railcard (MOD card)"));
		this.add(new Railcard("VET", "Veterans Railcard"));
		this.add(new Railcard("2TR", "Two Together Railcard"));
		this.add(new Railcard("NGC", "Annual Gold (Network Gold)"));
		this.add(new Railcard("TSU", "16-17 Saver"));
		this.add(new Railcard("YNG", "16-25 Railcard"));
		this.add(new Railcard("NEW", "Network Railcard"));
		this.add(new Railcard("NDJ", "New Deal Photocard Scotland"));
		this.add(new Railcard("SRN", "Senior Railcard"));
		this.add(new Railcard("HRC", "Highland Railcard"));
	}

	public static Railcards getInstance()
	{
		if (instance == null)
		{
			synchronized(Railcards.class)
			{
				if (instance == null)
				{
					instance = new Railcards();
				}	
			}
		}
		return instance;
	}
	
	public void add(Railcard rc)
	{
		// Reusing a code replaces its railcard but keeps the code's original position in the
		// order.
		railcards.put(rc.getCode(), rc);
	}
	
	public Railcard get(String code)
	{
		return railcards.get(code);
	}
	
	public ArrayList<Railcard> getRailcardList()
	{
		// The list is filled from the map only while it is empty, so every later call returns the
		// same list object, holding the entries that were present at the first call.
		if (railcardList.size() == 0)
		{
			for (Railcard rc : railcards.values())
			{
				railcardList.add(rc);
			}
		}
		return railcardList;
	}
}
