/*
 * Keeps an in-memory list of ScheduledEvent objects and mirrors it to updateSchedule.txt in the
 * working directory. The constructor loads that file if it exists, and most methods that change an
 * event or the list then rewrite the whole file through save(). Events are looked up by name with
 * the first match winning, and getAlert() polls one event's alert() and saves only when it fires.
 * The file holds an event count, then for each event a SCHEDULED_EVENT marker followed by that
 * event's own attribute block.
 */
package com.calvetor.scheduler;

import com.calvetor.io.AttributeData;
import com.calvetor.io.AttributeDataInputStream;
import com.calvetor.io.AttributeDataOutputStream;
import com.calvetor.persistence.PersistentObject;
import com.calvetor.ui.UIErrorHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;

public class Scheduler extends PersistentObject
{
	/**
	 * Holds ScheduledEvent objects in insertion order; names are not forced to be unique.
	 */
	private Vector events;
	private File stateFile;
	
	private UIErrorHandler errorHandler;
	
	public Scheduler(UIErrorHandler errorHandler)
	{
		this.errorHandler = errorHandler;
		events = new Vector();
		
		// The path comes from the user.dir property, so which schedule is loaded depends on the
		// directory the program was started from.
		String workingDir = System.getProperty("user.dir");
		stateFile = new File(workingDir, "updateSchedule.txt");
		
		// A missing file leaves the list empty; save() creates the file later.
		if (!stateFile.exists())
			return;
			
		AttributeDataInputStream input = null;
		try
		{
			FileInputStream fileInput = new FileInputStream(stateFile);
			input = new AttributeDataInputStream(fileInput);
		}
		catch (FileNotFoundException ex)
		{
			errorHandler.processError(new StringBuffer("Scheduler file ").append(stateFile.getPath()).append(" not found: ").toString(), ex);
			return;
		}
		// The stream is closed in finally whether or not reading succeeded.
		try
		{
			readAttributes(input);
		}
		catch (IOException ex)
		{
			errorHandler.processError("Error reading scheduler input stream.", ex);
		}
		finally
		{
			try
			{
				input.close();
			}
			catch (IOException ex)
			{
				errorHandler.processError(new StringBuffer("Error closing file ").append(stateFile.getPath()).append(".").toString(), ex);
			}
		}
	}
	
	/**
	 * Adds without checking for an existing event of the same name, so a duplicate is stored but
	 * getEvent() keeps returning the earlier one.
	 */
	public void addEvent(ScheduledEvent e)
	{
		events.add(e);
		save();
	}
	
	public boolean eventExists(String eventName)
	{
		if (getEvent(eventName) != null)
			return true;
		return false;
	}
	
	/**
	 * Linear scan returning the first event whose name equals eventName, or null when none
	 * matches.
	 */
	public ScheduledEvent getEvent(String eventName)
	{
		int numEvents = events.size();
		for (int i = 0; i < numEvents; i++)
		{
			ScheduledEvent e = (ScheduledEvent)events.elementAt(i);
			String name = e.getName();
			if (name.equals(eventName))
				return e;
		}
		return null;
	}
	
	/**
	 * Removes only the first matching event, and rewrites the file even when nothing was removed.
	 */
	public void removeEvent(String eventName)
	{
		ScheduledEvent e = getEvent(eventName);
		if (e != null)
			events.remove(e);
		save();
	}
	
	/**
	 * Saves only when the event fired, because alert() then changes state: a one-shot event
	 * becomes expired and a repeating one gets a later alertTime; without that save the event
	 * would fire again after a restart.
	 */
	public boolean getAlert(String eventName)
	{
		ScheduledEvent e = getEvent(eventName);
		if (e == null)
			return false;
		boolean alert = e.alert();
		if (alert == true)
		{
			save();
			return true;
		}
		return false;
	}

	public void setRecurring(String eventName, int recurring)
	{
		ScheduledEvent e = getEvent(eventName);
		if (e == null)
			return;
			
		e.setRecurring(recurring);
		save();
	}
	
	/**
	 * Creates a MONTHLY event due now if the name is unknown, then asks the user to pick a
	 * recurrence, preselecting the current one by using its code as an index into
	 * RECURRING_STRINGS.
	 */
	public void displayRecurringDialog(String eventName, String title, String message)
	{
		ScheduledEvent e = getEvent(eventName);
		if (e == null)
		{
			e = new ScheduledEvent(eventName, ScheduledEvent.MONTHLY);
			e.setErrorHandler(errorHandler);
			events.add(e);
		}
		
		String choice = (String)JOptionPane.showInputDialog(null, message, title, JOptionPane.PLAIN_MESSAGE, null, ScheduledEvent.RECURRING_STRINGS, ScheduledEvent.RECURRING_STRINGS[e.getRecurring()]);
		// Cancelling returns without saving, so an event created just above stays only in memory
		// until some later save.
		if (choice == null)
			return;
		
		// Any choice not matched below, which here means None, stays NONE, and setRecurring then
		// marks the event expired.
		int recurring = ScheduledEvent.NONE;
		if (choice.equals("Daily"))
			recurring = ScheduledEvent.DAILY;
		else if (choice.equals("Weekly"))
			recurring = ScheduledEvent.WEEKLY;
		else if (choice.equals("Monthly"))
			recurring = ScheduledEvent.MONTHLY;
		e.setRecurring(recurring);
		save();
	}
	
	public void printEvents()
	{
		int numEvents = events.size();
		for (int i = 0; i < numEvents; i++)
		{
			ScheduledEvent e = (ScheduledEvent)events.elementAt(i);
			e.printEvent();
		}
	}
	
	// ------------------------------------------------------------------------
	// PersistentObject methods
	// ------------------------------------------------------------------------
	
	public void save()
	{
		// Opening a FileOutputStream truncates the file, so the whole list is rewritten each time;
		// if the file cannot be opened the method returns before writing anything.
		AttributeDataOutputStream output = null;
		try
		{
			FileOutputStream fileOutput = new FileOutputStream(stateFile);
			output = new AttributeDataOutputStream(fileOutput);
		} catch (FileNotFoundException ex)
		{
			errorHandler.processError(new StringBuffer("Scheduler file ").append(stateFile.getPath()).append(" not found.").toString(), ex);
			return;
		}
		writeAttributes(output);
		try
		{
			output.close();
		}
		catch(IOException ex)
		{
			errorHandler.processError(new StringBuffer("Error closing file ").append(stateFile.getPath()).append(".").toString(), ex);
		}
	}
	
	/**
	 * Writes the event count, then for each event a SCHEDULED_EVENT marker followed by the event's
	 * own block, reusing one AttributeData for every marker.
	 */
	protected void writeAttributes(AttributeDataOutputStream output)
	{
		int numAttributes = events.size();
		try
		{
			output.writeInt(numAttributes);
			
			AttributeData attribute = new AttributeData();
			
			for (int i = 0; i < numAttributes; i++)
			{
				ScheduledEvent e = (ScheduledEvent)events.elementAt(i);
				attribute.setAttribute("SCHEDULED_EVENT");
				output.writeAttribute(attribute);
				e.save(output);
			}
		}
		catch(IOException ex)
		{
			errorHandler.processError("Error saving scheduler attributes.", ex);
		}
	}
	
	/**
	 * On a SCHEDULED_EVENT marker, builds an event from the same stream, which consumes that
	 * event's attribute block so the next marker is read after it; other names are ignored.
	 */
	protected void processAttribute(AttributeData attribute, AttributeDataInputStream input)
	{
		String attributeName = attribute.getAttributeName();
		
		if (attributeName.equals("SCHEDULED_EVENT"))
		{
			ScheduledEvent e = new ScheduledEvent(input, errorHandler);
			if (events != null)
				events.add(e);
		}
	}
}
