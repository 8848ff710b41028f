/*
 * Maps integer reason codes to their late and cancellation texts; a later add with the same code
 * replaces the earlier entry.
 */
package uk.co.welnovel.nre.data;

import java.util.HashMap;

public class ReasonCodeList
{

	private HashMap<Integer, ReasonCode> codes;
	
	public ReasonCodeList()
	{
		codes = new HashMap<Integer, ReasonCode>();
	}
	
	public void add(int l_code, String l_lateReason, String l_cancelReason)
	{
		ReasonCode rc = new ReasonCode(l_code, l_lateReason, l_cancelReason);
		codes.put(l_code, rc);
	}
	
	public void add(ReasonCode rc)
	{		
		codes.put(rc.getCode(), rc);
	}
	
	public ReasonCode get(int code)
	{
		// Returns null when no entry has this code.
		return codes.get(code);
	}
	
    public static class ReasonCode   
    {        
    	/**
    	 * Package-private, so outside this package ReasonCode objects can be made only through
    	 * add(int, String, String).
    	 */
    	ReasonCode(int l_code, String l_lateReason, String l_cancelReason)
		{
			code = l_code;
			lateReason = l_lateReason;
			cancelReason = l_cancelReason;
		}
    	
        private int code;       
        
        private String lateReason;
        
        private String cancelReason;
        
        public int getCode()
        {
        	return code;
        }
        
        public String getLateReason()
        {
        	return lateReason;
        }
        
        public String getCancelReason()
        {
        	return cancelReason;
        }
    }
}
