import com.calvetor.scheduler.ScheduledEvent;
import com.calvetor.scheduler.Scheduler;
import com.calvetor.ui.UIErrorHandler;

/**
 * Plays a calling program once: the schedule is kept in updateSchedule.txt in the working
 * directory, so a second run in the same folder finds it again.
 */
public class SchedulerExample
{
	public static void main(String[] args)
	{
		Scheduler scheduler = new Scheduler(new UIErrorHandler()
		{
			public void processError(String message, Exception e)
			{
				System.err.println(message + " " + e);
			}
		});
		
		// Asking only when the event is missing lets a later run in the same folder keep the
		// answer given before.
		if (!scheduler.eventExists("UPDATE_CHECK"))
			scheduler.displayRecurringDialog("UPDATE_CHECK", "Update check", "How often should updates be checked?");
		// Adding only when missing leaves a saved due time as it was on later runs.
		if (!scheduler.eventExists("BACKUP_REMINDER"))
			scheduler.addEvent(new ScheduledEvent("BACKUP_REMINDER", System.currentTimeMillis(), ScheduledEvent.DAILY));
		
		System.out.println("UPDATE_CHECK due: " + scheduler.getAlert("UPDATE_CHECK"));
		System.out.println("BACKUP_REMINDER due: " + scheduler.getAlert("BACKUP_REMINDER"));
		scheduler.printEvents();
	}
}
