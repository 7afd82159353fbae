/*
 * Tests Scheduler against its state file in a temporary folder. Before each test, user.dir is
 * pointed at that folder. restart() builds a fresh Scheduler, so a test can check what a new
 * instance reads back from disk. The handler collects every reported error in a list, which the
 * tests count. The tests cover persistence, alert timing, recurrence changes, removal, the
 * recurrence dialog, printing and error reporting.
 */
package com.calvetor.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvetor.ui.UIErrorHandler;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SchedulerTest
{
	/**
	 * One day in milliseconds, 86,400,000; seven of these make the weekly interval checked below.
	 */
	private static final long DAY = 24L * 60L * 60L * 1000L;
	
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	/**
	 * JUnit creates a new test instance for each test method, so each test starts with an empty
	 * list.
	 */
	private Vector errors = new Vector();
	private UIErrorHandler handler = new UIErrorHandler()
	{
		public void processError(String message, Exception e)
		{
			errors.add(message);
		}
	};
	
	@Before
	public void pointAtFolder()
	{
		// The file checks in these tests rely on Scheduler placing updateSchedule.txt under this
		// directory.
		System.setProperty("user.dir", folder.getRoot().getPath());
	}
	
	private Scheduler restart()
	{
		return new Scheduler(handler);
	}
	
	private boolean stateFileOpen() throws Exception
	{
		File[] descriptors = new File("/proc/self/fd").listFiles();
		for (int i = 0; i < descriptors.length; i++)
			if (descriptors[i].getCanonicalPath().endsWith("updateSchedule.txt"))
				return true;
		return false;
	}
	
	@Test
	public void scheduleSurvivesRestart() throws Exception
	{
		Scheduler scheduler = restart();
		scheduler.addEvent(new ScheduledEvent("DAILY", 1000L, ScheduledEvent.DAILY));
		scheduler.addEvent(new ScheduledEvent("ONCE", 2000L));
		
		// The new instance must read both events from disk, and the earlier instance must have
		// closed the file.
		scheduler = restart();
		assertFalse(stateFileOpen());
		ScheduledEvent daily = scheduler.getEvent("DAILY");
		ScheduledEvent once = scheduler.getEvent("ONCE");
		assertEquals(1000L, daily.getTime());
		assertEquals(ScheduledEvent.DAILY, daily.getRecurring());
		assertEquals(2000L, once.getTime());
		assertEquals(ScheduledEvent.NONE, once.getRecurring());
		assertFalse(scheduler.eventExists("UNKNOWN"));
		assertTrue(errors.isEmpty());
	}
	
	@Test
	public void alertFiresWhenDueAndAdvances()
	{
		// One second ago, so ONCE and DAILY are already due, while the two events at past + DAY
		// are not.
		long past = System.currentTimeMillis() - 1000L;
		Scheduler scheduler = restart();
		scheduler.addEvent(new ScheduledEvent("ONCE", past));
		scheduler.addEvent(new ScheduledEvent("DAILY", past, ScheduledEvent.DAILY));
		scheduler.addEvent(new ScheduledEvent("ALWAYS", past + DAY, ScheduledEvent.ALWAYS));
		scheduler.addEvent(new ScheduledEvent("LATER", past + DAY, ScheduledEvent.DAILY));
		
		assertTrue(scheduler.getAlert("ONCE"));
		assertFalse(scheduler.getAlert("ONCE"));
		assertTrue(scheduler.getAlert("DAILY"));
		// Firing a daily event moves its time forward by exactly one day, from past to past + DAY.
		assertEquals(past + DAY, scheduler.getEvent("DAILY").getTime());
		assertTrue(scheduler.getAlert("ALWAYS"));
		// ALWAYS fires on every call, even though its time is a day away.
		assertTrue(scheduler.getAlert("ALWAYS"));
		assertFalse(scheduler.getAlert("LATER"));
		assertFalse(scheduler.getAlert("UNKNOWN"));
		
		// After a restart, ONCE stays spent and DAILY keeps its advanced time, so both changes
		// were saved.
		scheduler = restart();
		assertFalse(scheduler.getAlert("ONCE"));
		assertEquals(past + DAY, scheduler.getEvent("DAILY").getTime());
	}
	
	@Test
	public void setRecurringReschedulesOrExpires()
	{
		Scheduler scheduler = restart();
		scheduler.addEvent(new ScheduledEvent("EVENT", 0L, ScheduledEvent.DAILY));
		// Time 0 is long overdue, yet with recurrence NONE the event no longer alerts.
		scheduler.setRecurring("EVENT", ScheduledEvent.NONE);
		assertFalse(scheduler.getAlert("EVENT"));
		
		long before = System.currentTimeMillis();
		scheduler.setRecurring("EVENT", ScheduledEvent.WEEKLY);
		// The exact moment of the call is unknown, so the new time is bounded by the clock before
		// and after it, each plus seven days. Reading it through a restart shows the change was
		// saved.
		long time = restart().getEvent("EVENT").getTime();
		assertTrue(time >= before + 7 * DAY && time <= System.currentTimeMillis() + 7 * DAY);
	}
	
	@Test
	public void removedEventStaysGone()
	{
		Scheduler scheduler = restart();
		scheduler.addEvent(new ScheduledEvent("EVENT", 0L));
		scheduler.removeEvent("EVENT");
		scheduler.removeEvent("UNKNOWN");
		assertFalse(scheduler.eventExists("EVENT"));
		assertFalse(restart().eventExists("EVENT"));
	}
	
	@Test
	public void dialogSavesChoiceAndCancelSavesNothing() throws Exception
	{
		// The helper thread starts first so it can find the dialog and answer it.
		answerDialog(null, JOptionPane.CANCEL_OPTION);
		restart().displayRecurringDialog("EVENT", "Title", "Message");
		// With no saved event, the dialog preselects Monthly; cancelling it leaves no state file.
		assertEquals("Monthly", preselected);
		assertFalse(new File(folder.getRoot(), "updateSchedule.txt").exists());
		
		answerDialog("Weekly", JOptionPane.OK_OPTION);
		restart().displayRecurringDialog("EVENT", "Title", "Message");
		// Choosing Weekly with OK stores WEEKLY, which a further restart reads back.
		assertEquals(ScheduledEvent.WEEKLY, restart().getEvent("EVENT").getRecurring());
	}
	
	private Object preselected;
	
	/**
	 * Waits for the dialog, notes its preselected choice and answers it as a click would.
	 */
	private void answerDialog(final String choice, final int option)
	{
		// Runs on its own thread so it can act while the test thread is inside
		// displayRecurringDialog.
		new Thread()
		{
			public void run()
			{
				try
				{
					while (true)
					{
						Window[] windows = Window.getWindows();
						for (int i = 0; i < windows.length; i++)
						{
							if (windows[i] instanceof JDialog && windows[i].isShowing())
							{
								// Assumes the dialog's first content component is its JOptionPane.
								final JOptionPane pane = (JOptionPane)((JDialog)windows[i]).getContentPane().getComponent(0);
								preselected = pane.getInitialSelectionValue();
								// Runs on the event dispatch thread. The input value is set before
								// the value, because setting the value ends the dialog.
								SwingUtilities.invokeAndWait(new Runnable()
								{
									public void run()
									{
										if (choice != null)
											pane.setInputValue(choice);
										pane.setValue(Integer.valueOf(option));
									}
								});
								return;
							}
						}
						Thread.sleep(50);
					}
				}
				catch (Exception e)
				{
					// Wraps the checked exceptions from sleep and invokeAndWait, which run()
					// cannot declare.
					throw new RuntimeException(e);
				}
			}
		}.start();
	}
	
	@Test
	public void printEventsWritesOneLineEach()
	{
		Scheduler scheduler = restart();
		scheduler.addEvent(new ScheduledEvent("A", 5L, ScheduledEvent.DAILY));
		scheduler.addEvent(new ScheduledEvent("B", 7L));
		
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// The stream flushes on every println, and the finally block restores System.out even if
		// printing throws.
		System.setOut(new PrintStream(bytes, true));
		try
		{
			scheduler.printEvents();
		}
		finally
		{
			System.setOut(out);
		}
		String nl = System.lineSeparator();
		// Each line holds name, time and recurrence as a number; here DAILY prints as 1 and NONE
		// as 0.
		assertEquals("A: 5, 1" + nl + "B: 7, 0" + nl, bytes.toString());
	}
	
	@Test
	public void errorsReachTheHandler() throws Exception
	{
		Scheduler scheduler = restart();
		scheduler.addEvent(new ScheduledEvent("EVENT", 0L));
		RandomAccessFile file = new RandomAccessFile(new File(folder.getRoot(), "updateSchedule.txt"), "rw");
		// Cutting three bytes leaves the saved file truncated, so loading it must report exactly
		// one error.
		file.setLength(file.length() - 3);
		file.close();
		restart();
		assertEquals(1, errors.size());
		
		new File(folder.getRoot(), "updateSchedule.txt").delete();
		// A directory in the file's place makes loading fail again, giving a second error.
		new File(folder.getRoot(), "updateSchedule.txt").mkdir();
		restart();
		assertEquals(2, errors.size());
		
		// This folder doesn't exist, so saving the added event fails and reports a third error.
		System.setProperty("user.dir", new File(folder.getRoot(), "missing").getPath());
		restart().addEvent(new ScheduledEvent("EVENT", 0L));
		assertEquals(3, errors.size());
	}
}
