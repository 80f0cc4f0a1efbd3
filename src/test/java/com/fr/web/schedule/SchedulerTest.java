/*
 * Checks Scheduler's timing logic through reflection, and its start and stop cycle against the
 * shared ScheduleManager. getNextTimeInMillis is fed a task time and a now;
 * generateExeScheduleTaskList is asked for the due tasks and the wait until the next one. Tests
 * that install their own tasks swap the manager's list with replaceTasks and put the old tasks
 * back in finally, since the manager and scheduler are shared process-wide.
 */
package com.fr.web.schedule;

import static org.junit.Assert.assertEquals;

import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.w3c.dom.Element;

import com.fr.base.FRContext;

public class SchedulerTest {

	/**
	 * month is 1-based here and shifted to Calendar's 0-based field; times use the default time
	 * zone.
	 */
	private static long time(int year, int month, int day, int hour, int minute, int second) {
		Calendar calendar = new GregorianCalendar(year, month - 1, day, hour, minute, second);
		return calendar.getTimeInMillis();
	}

	private static ScheduleTask task(int type, long taskTime) {
		ScheduleTask task = new ScheduleTask("t" + type);
		task.setType(type);
		task.setTimeInMillis(taskTime);
		return task;
	}

	private static long next(int type, long taskTime, long now) throws Exception {
		ScheduleTask task = task(type, taskTime);
		Method method = Scheduler.class.getDeclaredMethod("getNextTimeInMillis", new Class[] {ScheduleTask.class, long.class});
		method.setAccessible(true);
		return ((Long) method.invoke(Scheduler.getScheduler(), new Object[] {task, new Long(now)})).longValue();
	}

	@Test
	public void nextTimeOfEachType() throws Exception {
		// now: Friday 15 March 2024, 10:20:00
		long now = time(2024, 3, 15, 10, 20, 0);
		long task = time(2020, 2, 1, 9, 15, 30); // a Saturday
		// Hourly keeps the minute and second: the :15:30 of this hour passed at 10:15:30, so the
		// next run is 11:15:30.
		assertEquals(time(2024, 3, 15, 11, 15, 30), next(ScheduleTask.HOURLY, task, now));
		// Daily: 09:15:30 already passed today, so the run is tomorrow at that time.
		assertEquals(time(2024, 3, 16, 9, 15, 30), next(ScheduleTask.DAILY, task, now));
		// Weekly keeps the task's weekday, Saturday, which is tomorrow from Friday.
		assertEquals(time(2024, 3, 16, 9, 15, 30), next(ScheduleTask.WEEKLY, task, now));
		// Monthly keeps day 1, which has passed this month, so the first of next month.
		assertEquals(time(2024, 4, 1, 9, 15, 30), next(ScheduleTask.MONTHLY, task, now));
		// Yearly keeps the task's month and day, already passed this year, so next year.
		assertEquals(time(2025, 2, 1, 9, 15, 30), next(ScheduleTask.YEALY, task, now));
		// Only-once gives now itself, whatever the task time.
		assertEquals(now, next(ScheduleTask.ONLY_ONCE, task, now));
		// still ahead today: no period is added
		assertEquals(time(2024, 3, 15, 18, 0, 0), next(ScheduleTask.DAILY, time(2020, 1, 1, 18, 0, 0), now));
		// Wednesday already past this week: the next week
		assertEquals(time(2024, 3, 20, 8, 0, 0), next(ScheduleTask.WEEKLY, time(2024, 1, 3, 8, 0, 0), now));
	}

	// the manager's tasks replaced by the given ones; the old ones are given back
	private static List replaceTasks(ScheduleTask[] tasks) {
		ScheduleManager manager = FRContext.getFRContext().getScheduleManager();
		List saved = new ArrayList();
		for (int i = 0; i < manager.getScheduleTaskCount(); i++) {
			saved.add(manager.getScheduleTask(i));
		}
		manager.clearScheduleTasks();
		for (int i = 0; i < tasks.length; i++) {
			manager.addScheduleTask(tasks[i]);
		}
		return saved;
	}

	@Test
	public void onlyOnceTaskRunsAtTheFirstCheckAlone() throws Exception {
		long now = System.currentTimeMillis();
		ScheduleTask once = task(ScheduleTask.ONLY_ONCE, now);
		ScheduleTask daily = task(ScheduleTask.DAILY, now + 2 * 60 * 1000);
		List saved = replaceTasks(new ScheduleTask[] {once, daily});
		try {
			Method method = Scheduler.class.getDeclaredMethod("generateExeScheduleTaskList", new Class[] {List.class, long.class});
			method.setAccessible(true);
			List due = new ArrayList();
			// The first check at now returns a wait of 0 and lists only the once task, since daily
			// is two minutes ahead.
			assertEquals(new Long(0), method.invoke(Scheduler.getScheduler(), new Object[] {due, new Long(now)}));
			assertEquals(Arrays.asList(new Object[] {once}), due);
			due.clear();
			// A second check at the same now no longer lists the once task, and the wait becomes
			// the two minutes until daily.
			assertEquals(new Long(2 * 60 * 1000), method.invoke(Scheduler.getScheduler(), new Object[] {due, new Long(now)}));
			assertEquals(Arrays.asList(new Object[] {daily}), due);
		} finally {
			replaceTasks((ScheduleTask[]) saved.toArray(new ScheduleTask[0]));
		}
	}

	@Test
	public void stopCancelsTheRunThatIsWaiting() throws Exception {
		final List runs = new ArrayList();
		ScheduleTask daily = task(ScheduleTask.DAILY, System.currentTimeMillis() + 2000);
		daily.addScheduleAction(new ScheduleAction() {
			public void run(ScheduleTask scheduleTask, long currentTimeInMillis) {
				runs.add(scheduleTask);
			}

			public void readXML(Element element) {
			}

			public void writeXML(PrintWriter writer) {
			}
		});
		List saved = replaceTasks(new ScheduleTask[] {daily});
		try {
			// the first check, at once, puts the run two seconds ahead; stop comes before it
			Scheduler.getScheduler().start();
			Thread.sleep(500);
			Scheduler.getScheduler().stop();
			// Sleeping past the two-second mark gives a run that was not cancelled time to show up
			// in runs.
			Thread.sleep(3000);
			assertEquals(0, runs.size());
		} finally {
			replaceTasks((ScheduleTask[]) saved.toArray(new ScheduleTask[0]));
		}
	}
}
