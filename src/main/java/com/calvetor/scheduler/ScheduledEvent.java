/*
 * Models one named alert that fires once or repeats on a daily, weekly or fixed thirty-day period,
 * and stores its four fields as named attributes. Callers poll alert(), which compares the clock
 * with alertTime and then either marks a one-shot event expired or pushes alertTime forward by one
 * period through resetTime(). setRecurring() restarts a repeating schedule from the current time.
 * writeAttributes() writes the fields by name and processAttribute() maps each name back to its
 * field.
 */
package com.calvetor.scheduler;

import com.calvetor.io.AttributeData;
import com.calvetor.io.AttributeDataInputStream;
import com.calvetor.io.AttributeDataOutputStream;
import com.calvetor.persistence.PersistentObject;
import com.calvetor.ui.UIErrorHandler;

import java.io.IOException;

public class ScheduledEvent extends PersistentObject
{
	
	/**
	 * Recurrence codes kept in recurring; NONE through MONTHLY equal the indexes of their labels
	 * in RECURRING_STRINGS, which the scheduler dialog relies on to preselect and map choices,
	 * while ALWAYS has no label there.
	 */
	public static int NONE = 0;
	public static int DAILY = 1;
	public static int WEEKLY = 2;
	public static int MONTHLY = 3;
	public static int ALWAYS = 4;
	public static String[] RECURRING_STRINGS = { "None", "Daily", "Weekly", "Monthly" };
	
	/**
	 * Period lengths in milliseconds: a day is 86,400,000, a week 604,800,000, and a month is
	 * fixed at 30 days, 2,592,000,000, rather than a calendar month.
	 */
	private static long DAY_MILLIS = 24L * 60L * 60L * 1000L;
	private static long WEEK_MILLIS = 7L * DAY_MILLIS;
	private static long MONTH_MILLIS = 30L * DAY_MILLIS;
	
	private String eventName;
	private long alertTime;
	private int recurring;
	private boolean expired;
	
	private UIErrorHandler errorHandler;
	
	/**
	 * Builds the event from a stream; a read error is passed to the handler when one is given, and
	 * the constructor still returns normally.
	 */
	public ScheduledEvent(AttributeDataInputStream input, UIErrorHandler errorHandler)
	{
		this.errorHandler = errorHandler;
		try
		{
			readAttributes(input);
		}
		catch (IOException e)
		{
			if (errorHandler != null)
				errorHandler.processError("Error reading scheduled event.", e);
		}
	}

	/**
	 * alertTime starts at the current time, so the first alert() call fires at once.
	 */
	public ScheduledEvent(String eventName, int recurring)
	{
		this.eventName = eventName;
		this.recurring = recurring;
		expired = false;
		alertTime = System.currentTimeMillis();
	}
	
	public ScheduledEvent(String eventName, long alertTime, int recurring)
	{
		this.eventName = eventName;
		this.alertTime = alertTime;
		this.recurring = recurring;
		expired = false;
	}
	
	public ScheduledEvent(String eventName, long alertTime)
	{
		this.eventName = eventName;
		this.alertTime = alertTime;
		recurring = ScheduledEvent.NONE;
		expired = false;
	}
	
	public void setErrorHandler(UIErrorHandler errorHandler)
	{
		this.errorHandler = errorHandler;
	}
	
	/**
	 * Choosing NONE expires the event at once and leaves alertTime as it was; any other code
	 * restarts from now plus one period, e.g. WEEKLY set at time T gives alertTime T +
	 * 604,800,000.
	 */
	public void setRecurring(int recurring)
	{
		this.recurring = recurring;
		if (recurring == ScheduledEvent.NONE)
		{
			expired = true;
			return;
		}
		alertTime = System.currentTimeMillis();
		resetTime();
	}
	
	public String getName()
	{
		return eventName;
	}
	
	public long getTime()
	{
		return alertTime;
	}
	
	public int getRecurring()
	{
		return recurring;
	}
	
	public boolean isExpired()
	{
		return expired;
	}
	
	/**
	 * Returns true when the event is due. ALWAYS fires on every call and changes nothing; a
	 * one-shot event fires once and is then marked expired; a repeating event moves alertTime on
	 * by one period from its old value, not from now, so an overdue event keeps returning true on
	 * each call until alertTime passes the current time.
	 */
	public boolean alert()
	{
		if (recurring == ScheduledEvent.ALWAYS)
			return true;
		if (recurring == ScheduledEvent.NONE && expired == true)
			return false;
		long currentTime = System.currentTimeMillis();
		if (currentTime >= alertTime)
		{
			if (recurring == ScheduledEvent.NONE)
				expired = true;
			else
				resetTime();
			return true;
		}
		return false;
	}
	
	public boolean recurring()
	{
		if (recurring == ScheduledEvent.NONE)
			return false;
		return true;
	}
	
	/**
	 * Adds one period for DAILY, WEEKLY or MONTHLY; NONE and ALWAYS leave alertTime unchanged.
	 */
	private void resetTime()
	{
		if (recurring == ScheduledEvent.DAILY)
			alertTime += DAY_MILLIS;
		else if (recurring == ScheduledEvent.WEEKLY)
			alertTime +=  WEEK_MILLIS;
		else if (recurring == ScheduledEvent.MONTHLY)
			alertTime += MONTH_MILLIS;
	}
	
	// ------------------------------------------------------------------------
	// PersistentObject methods
	// ------------------------------------------------------------------------
	
	public void printEvent()
	{
		System.out.println(new StringBuffer(String.valueOf(eventName)).append(": ").append(alertTime).append(", ").append(recurring).toString());
	}
	
	public void save(AttributeDataOutputStream output)
	{
		writeAttributes(output);
	}

	/**
	 * Writes a leading count of 4 to match the four writeAttribute calls that follow, reusing one
	 * AttributeData object for each, so adding a field means changing both the count and the
	 * calls.
	 */
	protected void writeAttributes(AttributeDataOutputStream output)
	{
		int numAttributes = 4;
		try
		{
			output.writeInt(numAttributes);
			
			AttributeData attribute = new AttributeData();
			
			attribute.setAttribute("EVENT_NAME", eventName);
			output.writeAttribute(attribute);

			attribute.setAttribute("ALERT_TIME", alertTime);
			output.writeAttribute(attribute);

			attribute.setAttribute("RECURRING", recurring);
			output.writeAttribute(attribute);

			attribute.setAttribute("EXPIRED", expired);
			output.writeAttribute(attribute);
		}
		catch(IOException e)
		{
			if (errorHandler != null)
				errorHandler.processError("Error saving scheduled event attributes.", e);
		}
	}
	
	/**
	 * Matches the attribute by name; names it does not know are ignored, and a field whose
	 * attribute never arrives keeps its Java default.
	 */
	protected void processAttribute(AttributeData attribute, AttributeDataInputStream input)
	{
		String attributeName = attribute.getAttributeName();

		if (attributeName.equals("EVENT_NAME"))
		{
			eventName = attribute.getStringValue();
		}
		else if (attributeName.equals("ALERT_TIME"))
		{
			alertTime = attribute.getLongValue();
		}
		else if (attributeName.equals("RECURRING"))
		{
			recurring = attribute.getIntegerValue();
		}
		else if (attributeName.equals("EXPIRED"))
		{
			expired = attribute.getBooleanValue();
		}
	}
}
