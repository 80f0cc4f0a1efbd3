/*
 * Runs the scheduled tasks held by the FRContext schedule manager. start creates one timer that
 * fires CheckTimerTask at once and then every minute; each check asks generateExeScheduleTaskList
 * for the tasks sharing the nearest due time, and if that instant is not the one already planned
 * it queues a ScheduleTimerTask on a second timer to fire after that distance. The
 * ScheduleTimerTask then runs the chosen tasks in turn. getNextTimeInMillis turns a task's type
 * and base time into its next due instant, and the list builder records ONLY_ONCE tasks already
 * handed out so they are not planned twice.
 */
package com.fr.web.schedule;

import com.fr.base.FRContext;

import java.text.Format;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

/**
 * 定时调度时间
 */
public class Scheduler {

	/**
	 * Single shared instance, created on the first getScheduler call.
	 */
	private static Scheduler scheduler = null;

	private Timer checkScheduleTimer; // 循环
	private CheckTimerTask checkTimerTask; // its task, whose own timer holds the due runs
	/**
	 * ONLY_ONCE tasks already returned by a check; lookups use the tasks' equals, and entries stay
	 * for the life of the scheduler.
	 */
	private List doneOnlyOnceTaskList = new ArrayList(); // 已调度过的只执行一次的任务

	/**
	 * 返回定时调度器
	 *
	 */
	public static Scheduler getScheduler() {
		if (scheduler == null) {
			scheduler = new Scheduler();
		}
		return scheduler;
	}

	/**
     * 私构造
     */
	private Scheduler() {

	}

	/**
	 * 开始定时调度
	 */
	public void start() {
		FRContext frContext = FRContext.getFRContext();
		frContext.getLogger().setLevel(Level.INFO);
		frContext.getLogger().info("Schedule starting...");
		// Calling start while running does nothing; stop sets the field back to null, so a later
		// start builds a fresh timer and check task.
		if (checkScheduleTimer == null) {
			checkScheduleTimer = new Timer();
			checkTimerTask = new CheckTimerTask(this);
			checkScheduleTimer.schedule(checkTimerTask, 0, 1000 * 60); // 每分钟检测一次
		}
	}

	/**
	 * 停止定时调度
	 */
	public void stop() {
		if (checkScheduleTimer != null) {
			checkScheduleTimer.cancel();
			// A run that is waiting is cancelled with the timer that holds it.
			checkTimerTask.curScheduleTaskTimer.cancel();
			checkScheduleTimer = null;
		}

		FRContext frContext = FRContext.getFRContext();
		frContext.getLogger().setLevel(Level.INFO);
		frContext.getLogger().info("Schedule stopped...");
	}

	/**
	 * 检测定时任务的定时器
	 */
	static class CheckTimerTask extends TimerTask {

		/**
		 * Due instant of the last queued run, -1 before any; compared against each new check so
		 * the same run is not queued every minute.
		 */
		private long lastNexTimeInMillis;
		private Timer curScheduleTaskTimer;
		private final Scheduler scheduler;

		public CheckTimerTask(Scheduler scheduler) {
			this.scheduler = scheduler;

			// 初始化检测定时器
			this.lastNexTimeInMillis = -1;
			this.curScheduleTaskTimer = new Timer();
		}

		public void run() {
			List exeScheduleTaskList = new ArrayList();
			Calendar calendar = Calendar.getInstance();
			long currentTimeInMillis = calendar.getTimeInMillis();
			// The call fills exeScheduleTaskList; an empty list means there are no tasks, and the
			// returned Long.MAX_VALUE is then never used.
			long minNextDistanceTimeInMillis = scheduler.generateExeScheduleTaskList(exeScheduleTaskList, currentTimeInMillis);
			if (exeScheduleTaskList.isEmpty()) {
				return; // 没有需要调度的任务
			}
			// Adding the distance back gives the absolute due instant. Example: a check at
			// 10:00:00 and one at 10:01:00 for a task due at 10:05:00 both give 10:05:00, so the
			// second falls inside the 30-second window below and no second run is queued.
			long nexTimeInMillis = minNextDistanceTimeInMillis + currentTimeInMillis;
			if (lastNexTimeInMillis >= (nexTimeInMillis - 30 * 1000)
					&& lastNexTimeInMillis <= (nexTimeInMillis + 30 * 1000)) {  // 时间差不超过30秒认为就是同一任务
				return; // 已经在同一时间调度,不需在生成定时器
			}
			lastNexTimeInMillis = nexTimeInMillis;

			StringBuffer taskNameBuf = new StringBuffer();
			for (int i = 0; i < exeScheduleTaskList.size(); i++) {   // 需要执行的调度名称
				ScheduleTask scheduleTask = (ScheduleTask) exeScheduleTaskList.get(i);
				if (i != 0) {
					taskNameBuf.append(",");
				}
				taskNameBuf.append(scheduleTask.getName());
			}

			FRContext frContext = FRContext.getFRContext();
			Format format = frContext.getDefaultValues().getDateTimeFormat();
			Date currentDate = calendar.getTime();
			calendar.setTimeInMillis(calendar.getTimeInMillis() + minNextDistanceTimeInMillis);
			frContext.getLogger().info("[" + format.format(currentDate) + "] Task \"" + taskNameBuf + "\" will start at [" + format.format(calendar.getTime()) + "].");

			// The timer fires once after the distance; a distance of 0, as for ONLY_ONCE, fires at
			// once. The time handed to the tasks is this check's time, not the later firing time.
			curScheduleTaskTimer.schedule(new ScheduleTimerTask(scheduler, exeScheduleTaskList, currentTimeInMillis), minNextDistanceTimeInMillis);
		}
	}

	/**
	 * 定时调度的TimeTask
	 */
	static class ScheduleTimerTask extends TimerTask {

		private ScheduleTask[] exeScheduleTasks;
		private long executeTimeInMillis;
		private final Scheduler scheduler;

		public ScheduleTimerTask(Scheduler scheduler, List exeScheduleTaskList, long executeTimeInMillis) {
			this.scheduler = scheduler;
			// Copied into an array when the run is planned, so the set of tasks is fixed from then
			// on.
			this.exeScheduleTasks = new ScheduleTask[exeScheduleTaskList.size()];
			exeScheduleTaskList.toArray(this.exeScheduleTasks);
			this.executeTimeInMillis = executeTimeInMillis;
		}

		public void run() {
			FRContext frContext = FRContext.getFRContext();
			for (int i = 0; i < exeScheduleTasks.length; i++) {
				ScheduleTask scheduleTask = exeScheduleTasks[i];
				// Each task has its own try, so a failure is logged and the remaining tasks still
				// run.
				try {
					frContext.getLogger().info("Task \"" + scheduleTask.getName() + "\" starting");
					scheduleTask.run(executeTimeInMillis);
					frContext.getLogger().info("Task \"" + scheduleTask.getName() + "\" stopped");
				} catch (Exception exp) {
					frContext.getLogger().log(Level.SEVERE, exp.getMessage());
					exp.printStackTrace();
				}
				try {
					// The three-second pause follows every task, including the last one.
					Thread.currentThread().sleep(1000 * 3); // 每个任务调度最少3秒后再执行
				} catch (InterruptedException ie) {
					;
				}
			}
		}
	}

	/**
	 * 循环检测定时调度，若有则将需要执行的定时调度加入列表
	 * @param exeScheduleTaskList 需要执行的调度列表
	 * @param currentTimeInMillis 比较时间点
	 * @return 最短时间间隔，根据此时间间隔的判断
	 */
	private synchronized long generateExeScheduleTaskList(List exeScheduleTaskList, long currentTimeInMillis) {
		FRContext frContext = FRContext.getFRContext();
		ScheduleManager scheduleManager = frContext.getScheduleManager();
		// Starting at Long.MAX_VALUE lets the first task considered set the minimum; a smaller
		// distance replaces the list and an equal one joins it.
		long minNextDistanceTimeInMillis = Long.MAX_VALUE;
		int scheduleTaskCount = scheduleManager.getScheduleTaskCount();
		for (int i = 0; i < scheduleTaskCount; i++) {
			ScheduleTask scheduleTask = scheduleManager.getScheduleTask(i);
			// ONLY_ONCE runs at the first check and is skipped after that.
			if (scheduleTask.getType() == ScheduleTask.ONLY_ONCE) {
				if (doneOnlyOnceTaskList.contains(scheduleTask)) {
					continue;
				}
				doneOnlyOnceTaskList.add(scheduleTask);
			}
			// ONLY_ONCE matches no branch in getNextTimeInMillis, so its distance is 0 and it
			// comes ahead of any task due later.
			long nextDistanceTimeInMillis = getNextTimeInMillis(scheduleTask, currentTimeInMillis) - currentTimeInMillis;
			if (nextDistanceTimeInMillis < minNextDistanceTimeInMillis) { // 在定时执行的列表添加相应的调度任务
				exeScheduleTaskList.clear();
				exeScheduleTaskList.add(scheduleTask);
				minNextDistanceTimeInMillis = nextDistanceTimeInMillis;
			} else if (nextDistanceTimeInMillis == minNextDistanceTimeInMillis) {
				exeScheduleTaskList.add(scheduleTask);
			}
		}
		return minNextDistanceTimeInMillis;
	}

	/**
	 * 根据timeInMillis和currentTimeInMillis计算最接近的时间
	 * @param scheduleTask ScheduleTask对象
	 * @param currentTimeInMillis 当前时间
	 * @return 需要执行任务的时间
	 */
	private synchronized long getNextTimeInMillis(ScheduleTask scheduleTask, long currentTimeInMillis) {
		// Each branch copies the base time's fields into a calendar set to now, from seconds up to
		// the period's field, then moves one period forward if that instant has already passed; an
		// equal instant counts as due now.
		Calendar nextCalendar = new GregorianCalendar();
		nextCalendar.setTimeInMillis(currentTimeInMillis);

		Calendar scheduleCalendar = new GregorianCalendar();
		scheduleCalendar.setTimeInMillis(scheduleTask.getTimeInMillis());

		if (scheduleTask.getType() == ScheduleTask.HOURLY) { // 每小时执行一次
			nextCalendar.set(GregorianCalendar.SECOND, scheduleCalendar.get(GregorianCalendar.SECOND));
			nextCalendar.set(GregorianCalendar.MINUTE, scheduleCalendar.get(GregorianCalendar.MINUTE));  // 每小时定义的分钟和秒执行一次
			// Example: base minute 15 and second 0 with now at 10:20 give 10:15, which has passed,
			// so the result is 11:15.
			if (currentTimeInMillis > nextCalendar.getTimeInMillis()) { // 当前时间大于上一个小时执行时间，应当加1小时
				nextCalendar.add(GregorianCalendar.HOUR_OF_DAY, 1);
			}
		} else if (scheduleTask.getType() == ScheduleTask.DAILY) { // 每天执行一次
			nextCalendar.set(GregorianCalendar.SECOND, scheduleCalendar.get(GregorianCalendar.SECOND));
			nextCalendar.set(GregorianCalendar.MINUTE, scheduleCalendar.get(GregorianCalendar.MINUTE));
			nextCalendar.set(GregorianCalendar.HOUR_OF_DAY,
					scheduleCalendar.get(GregorianCalendar.HOUR_OF_DAY));
			if (currentTimeInMillis > nextCalendar.getTimeInMillis()) { // 当前时间大于上一天执行时间，应当加1天
				nextCalendar.add(GregorianCalendar.DAY_OF_MONTH, 1);
			}
		} else if (scheduleTask.getType() == ScheduleTask.WEEKLY) { // 每周执行一次
			nextCalendar.set(GregorianCalendar.SECOND, scheduleCalendar.get(GregorianCalendar.SECOND));
			nextCalendar.set(GregorianCalendar.MINUTE, scheduleCalendar.get(GregorianCalendar.MINUTE));
			nextCalendar.set(GregorianCalendar.HOUR_OF_DAY,
					scheduleCalendar.get(GregorianCalendar.HOUR_OF_DAY));
			nextCalendar.set(GregorianCalendar.DAY_OF_WEEK,
					scheduleCalendar.get(GregorianCalendar.DAY_OF_WEEK));
			if (currentTimeInMillis > nextCalendar.getTimeInMillis()) { // 当前时间大于本周执行时间，应当加7天
				// Adding one to WEEK_OF_MONTH moves the date forward by seven days.
				nextCalendar.add(GregorianCalendar.WEEK_OF_MONTH, 1);
			}
		} else if (scheduleTask.getType() == ScheduleTask.MONTHLY) { // 每月执行一次
			nextCalendar.set(GregorianCalendar.SECOND, scheduleCalendar.get(GregorianCalendar.SECOND));
			nextCalendar.set(GregorianCalendar.MINUTE, scheduleCalendar.get(GregorianCalendar.MINUTE));
			nextCalendar.set(GregorianCalendar.HOUR_OF_DAY,
					scheduleCalendar.get(GregorianCalendar.HOUR_OF_DAY));
			// A base day missing from the current month, such as 31 in a 30-day month, rolls into
			// the following month because GregorianCalendar is lenient by default.
			nextCalendar.set(GregorianCalendar.DAY_OF_MONTH,
					scheduleCalendar.get(GregorianCalendar.DAY_OF_MONTH));
			if (currentTimeInMillis > nextCalendar.getTimeInMillis()) { // 当前时间大于上一个月执行时间，应当加1个月
				nextCalendar.add(GregorianCalendar.MONTH, 1);
			}
		} else if (scheduleTask.getType() == ScheduleTask.YEALY) { // 每年执行一次
			nextCalendar.set(GregorianCalendar.SECOND, scheduleCalendar.get(GregorianCalendar.SECOND));
			nextCalendar.set(GregorianCalendar.MINUTE, scheduleCalendar.get(GregorianCalendar.MINUTE));
			nextCalendar.set(GregorianCalendar.HOUR_OF_DAY,
					scheduleCalendar.get(GregorianCalendar.HOUR_OF_DAY));
			nextCalendar.set(GregorianCalendar.DAY_OF_MONTH,
					scheduleCalendar.get(GregorianCalendar.DAY_OF_MONTH));
			nextCalendar.set(GregorianCalendar.MONTH, scheduleCalendar.get(GregorianCalendar.MONTH));
			if (currentTimeInMillis > nextCalendar.getTimeInMillis()) { // 当前时间大于上一年执行时间，应当加1年
				nextCalendar.add(GregorianCalendar.YEAR, 1);
			}
		}

		// Any type outside HOURLY to YEALY, ONLY_ONCE included, returns the current time
		// unchanged.
		return nextCalendar.getTimeInMillis();
	
	}

}
