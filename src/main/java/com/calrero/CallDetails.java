/*
 * Mutable holder for one call record, whose contact id comes from its number.
 */
package com.calrero;

/** 
 * Represents a call log entry.
 */
public class CallDetails 
{
	public String callType = null;
    public String name;
    public String number;
    public String duration;
    public long date;
    public boolean isEntryFromCallLog = false;
    
    public Integer getContactUid()
    {
    	// Equal numbers give equal ids, and a null number throws here.
    	return number.hashCode();
    }
}
