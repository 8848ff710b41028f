/*
 * Describes a ticket provider by name, handoff mechanism, URL and a toc flag, with equality and
 * hashing by name alone. getTicketProviders lazily builds one shared list of eight hard-coded
 * providers that set only their names, so each keeps a null mechanism, a null URL and toc true.
 */
package uk.co.welnovel.nre.data;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Holds details of one of the providers we can sell tickets through.
 *
 */
public class TicketProvider {
	private String name = "";
	public enum HandoffMechanism { HOMEPAGE, XML_POST, HANDSHAKE;
		public String value()
		{
			return name();
		}
		/**
		 * valueOf needs an exact, case-sensitive constant name; any other string throws
		 * IllegalArgumentException and null throws NullPointerException.
		 */
		public static HandoffMechanism fromValue(final String v) {
	        return valueOf(v);
	    }

	}

	/**
	 * Orders by String.compareTo on names, so the ordering is case-sensitive.
	 */
	public static class TicketProviderNameComparator implements Comparator<TicketProvider> {
	    public int compare(final TicketProvider a, final TicketProvider b) {
	    	return a.getName().compareTo(b.getName());
	    }
	}

	private HandoffMechanism mechanism = null;
	private String url = null;
	private boolean toc = true;
	/**
	 * volatile lets the double-checked lock below publish the reference across threads.
	 */
	private static volatile ArrayList<TicketProvider> ticketProviders = null;

	public TicketProvider(final String providerName)
	{
		this.name = providerName;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(final String name)
	{
		this.name = name;
	}

	public HandoffMechanism getMechanism()
	{
		return this.mechanism;
	}

	public void setMechanism(final HandoffMechanism mech)
	{
		this.mechanism = mech;
	}

	public boolean isToc()
	{
		return this.toc;
	}

	public void setToc(final boolean toc)
	{
		this.toc = toc;
	}

	public String getUrl()
	{
		return this.url;
	}

	public void setUrl(final String url)
	{
		this.url = url;
	}
	public static ArrayList<TicketProvider> getTicketProviders()
	{
		// Lazy object creation with double-checked locking for thread safety.
		if (ticketProviders == null)
		{
			synchronized(TicketProvider.class)
			{
				// Rechecked under the lock so two threads racing past the first check build only
				// one list.
				if (ticketProviders == null)
				{
					ticketProviders = new ArrayList<TicketProvider>();
					// The providers are hard-coded.
					final TicketProvider cl = new TicketProvider("Chiltern Railways");
					final TicketProvider cs = new TicketProvider("East Coast");
					final TicketProvider gr = new TicketProvider("West Midlands Railway");
					final TicketProvider lo = new TicketProvider("London Overground");
					final TicketProvider nr = new TicketProvider("Northern Rail");
					final TicketProvider se = new TicketProvider("Southeastern");
					final TicketProvider so = new TicketProvider("Southern");
					final TicketProvider xc = new TicketProvider("RailEasy");
					ticketProviders.add(cl);
					ticketProviders.add(cs);
					ticketProviders.add(gr);
					ticketProviders.add(lo);
					ticketProviders.add(nr);
					ticketProviders.add(se);
					ticketProviders.add(so);
					ticketProviders.add(xc);
				}
			}
		}
		// Every call returns the same list instance, so changes made by one caller are seen by
		// all.
		return ticketProviders;
	}
	@Override
	public String toString()
	{
		return this.getName();
	}
	@Override
	public boolean equals(final Object object) {
		if (object instanceof TicketProvider) {
			// Two providers are equal when their names match; for any other object, super.equals
			// is identity, which cannot match a TicketProvider, so the result is false.
			return ((TicketProvider) object).getName().equals(this.getName());
		} else {
			return super.equals(object);
		}
	}
	@Override
	public int hashCode() {
		// Consistent with equals: equal names give equal hashes, and a null name hashes to 0.
		return this.name == null ? 0 : this.name.hashCode();
	}

}
