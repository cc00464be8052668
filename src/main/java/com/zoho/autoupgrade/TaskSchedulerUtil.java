/*
 * Creates, moves, reads and deletes two one-shot jobs in the task engine: an installer run at a
 * given time and a reminder run one reminder period earlier. The public methods pair the installer
 * with its reminder through the fixed task and schedule names, which is how RemainderTask and
 * PatchInstallerTask find and remove them later. Times are converted to calendar fields in the
 * system default time zone, and the reminder is left out whenever its time would already be past.
 */
package com.zoho.autoupgrade;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.taskengine.Scheduler;
import com.adventnet.taskengine.util.CalendarRowConfig;
import com.adventnet.taskengine.util.PersistenceUtil;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TaskSchedulerUtil {
    
    private static final String INSTALLER_TASK = "PatchInstallerTask";
    private static final String INSTALLER_SCHEDULER = "PatchInstallerScheduler";
    private static final String REMAINDER_TASK = "PatchRemainderTask";
    private static final String REMAINDER_SCHEDULER = "PatchRemainderScheduler";
    private static final Logger LOGGER = Logger.getLogger("AutoUpgrade");
    
    public static void scheduleTask(Date date, long remainderPeriodicity, String installerClass, String remainderClass, Date minPatchValidity) throws Exception {
        scheduleTask(INSTALLER_TASK, installerClass , INSTALLER_SCHEDULER, date, minPatchValidity );
        
        // Example: an installation at 10:00 with a period of 3600000 ms puts the reminder at
        // 09:00; at 09:30 that time has passed, so only the installer is scheduled.
        if (new Date(System.currentTimeMillis()).after(new Date(date.getTime() - remainderPeriodicity))) {
            LOGGER.log(Level.INFO, "Remainder task scheduling time should be specified greater than current time, skipping remainder task");
        }
        else {
            scheduleTask(REMAINDER_TASK, remainderClass , REMAINDER_SCHEDULER, new Date(date.getTime() - remainderPeriodicity), minPatchValidity);
        }
    }
    
    public static void reSchedule(Date date, long remainderPeriodicity) throws Exception {
        reSchedule(INSTALLER_SCHEDULER, date);
        
        // Same rule as in scheduleTask: when the new reminder time is already past, only the
        // installer moves and the existing reminder schedule is left as it was.
        if (new Date(System.currentTimeMillis()).after(new Date(date.getTime() - remainderPeriodicity))) {
            LOGGER.log(Level.INFO, "Remainder task scheduling time should be specified greater than current time, skipping remainder task");
        }
        else {
            reSchedule(REMAINDER_SCHEDULER, new Date(date.getTime() - remainderPeriodicity));
        }
    }
    
    
    public static void removeTaskEntry() throws Exception {
        // Removes the installer and reminder entries together, by name, from the schedule table
        // and then from the task table.
        removeTaskEntry("Schedule", "SCHEDULE_NAME", new String[]{INSTALLER_SCHEDULER, REMAINDER_SCHEDULER});  
        removeTaskEntry("TaskEngine_Task", "TASK_NAME", new String[]{INSTALLER_TASK, REMAINDER_TASK});  
    }
    
    // Deletes the rows whose column value matches any of the given names
    private static void removeTaskEntry(String tableName, String columnName, String[] names) throws DataAccessException{
        Criteria c = new Criteria(new Column(tableName,columnName), names ,8);
        DataAccess.delete(c);
    }
    
    /**
     * Builds rows in two batches: the task, schedule, calendar and link rows are persisted
     * directly, and the task input batch is then handed to the scheduler together with the
     * schedule and task names.
     */
    private static void scheduleTask(String taskName, String className, String scheduleName, Date date, Date minPatchValidity) throws Exception{

        Persistence pers = (Persistence) BeanUtil.lookup("Persistence");
        DataObject data = new WritableDataObject();
        Row taskengineRow = new Row("TaskEngine_Task");

        taskengineRow.set(2, taskName);
        taskengineRow.set(3, className);
        Row scheduleRow = new Row( "Schedule" );
        scheduleRow.set(2, scheduleName);
        
        Row scheduledTaskRow = new Row("Scheduled_Task");
        scheduledTaskRow.set(1, scheduleRow.get(1));
        scheduledTaskRow.set(2, taskengineRow.get(1));
        scheduledTaskRow.set(10, true);
        CalendarRowConfig calRowConf = new CalendarRowConfig();
        // The calendar is a single run (type NONE, no skip frequency) at the local wall-clock time
        // of date; the month is stored as getMonthValue() minus one, the same zero-based form that
        // reSchedule writes.
        LocalDateTime localDateTime = LocalDateTime.ofInstant(new java.util.Date(date.getTime()).toInstant(), ZoneId.systemDefault());
        calRowConf.setSkipFrequency(0);
        calRowConf.setScheduleType("NONE");
        calRowConf.setExecutionTime(localDateTime.getHour(), localDateTime.getMinute(), localDateTime.getSecond());
        calRowConf.setStartDate(localDateTime.getDayOfMonth(), localDateTime.getMonthValue() - 1, localDateTime.getYear());

        Row calendarRow = calRowConf.toCalendarRow();
        calendarRow.set(1, scheduleRow.get(1));

        data.addRow(taskengineRow);
        data.addRow(scheduleRow);
        data.addRow(calendarRow);
        data.addRow(scheduledTaskRow);
        pers.add(data);

        Scheduler s = (Scheduler) BeanUtil.lookup("Scheduler");
        Row taskInputRow = new Row("Task_Input");
        // The schedule and task ids are read from the link row after the first batch has been
        // persisted.
        taskInputRow.set("SCHEDULE_ID", scheduledTaskRow.get("SCHEDULE_ID"));
        taskInputRow.set("TASK_ID", scheduledTaskRow.get("TASK_ID"));
        
        data = new WritableDataObject();
        data.addRow(taskInputRow);

        // Added only when a validity date exists; RemainderTask parses this value back with
        // Long.valueOf, and the installer and the reminder each receive the same value.
        if (minPatchValidity != null) { // minimum patch validity 
            Row defaultTaskInputRow = new Row("Default_Task_Input");
            defaultTaskInputRow.set(1, taskInputRow.get(1));
            defaultTaskInputRow.set("VARIABLE_VALUE", minPatchValidity.getTime());
            defaultTaskInputRow.set(3, "java.util.Long");
            defaultTaskInputRow.set("VARIABLE_NAME", "minPatchValidity");
            data.addRow(defaultTaskInputRow);
        }
        
        s.scheduleTask(scheduleName, taskName, data);
    }
    
    private static void reSchedule(String scheduleName, Date date) throws Exception {
        Persistence p = (Persistence) BeanUtil.lookup("Persistence");
        DataObject scheduleDO = p.getForPersonality("Schedule_Pers", new Criteria(new Column("Schedule", "SCHEDULE_NAME"),scheduleName, 0));
        DataObject calendarDO = scheduleDO.getDataObject("Calendar",(Criteria) null);
        Row row =  calendarDO.getRow("Calendar");
        LocalDateTime ldt = LocalDateTime.ofInstant(new java.util.Date(date.getTime()).toInstant(), ZoneId.systemDefault());
        
        // Seconds since midnight; for example, 14:30:15 gives 14*3600 + 30*60 + 15 = 52215.
        row.set("time_of_day", (ldt.getHour()*3600) + (ldt.getMinute()*60) + (ldt.getSecond()));
        row.set("date_of_month", ldt.getDayOfMonth());
        row.set("month_of_year" ,ldt.getMonthValue()-1);
        row.set("year_of_decade", ldt.getYear());
        scheduleDO.updateRow(row);

        Scheduler s = (Scheduler) BeanUtil.lookup("Scheduler");
        s.updateSchedule(scheduleDO);
    }
        
    
    public static Timestamp getInstallerScheduleTime() {
        return getScheduleTime(INSTALLER_SCHEDULER);
    }
    
    public static Timestamp getRemainderScheduleTime() {
        return getScheduleTime(REMAINDER_SCHEDULER);
    }
    
    /**
     * Returns null both when the schedule has no task input and when the lookup throws
     * DataAccessException, so callers must treat null as no known time.
     */
    private static Timestamp getScheduleTime(String schedule) {
        try {
            DataObject taskInputDO = PersistenceUtil.getTaskInputDO(PersistenceUtil.getIDByNameForSchedule(schedule));
            if (taskInputDO.isEmpty()) {
                return null;
            }
            return (Timestamp) taskInputDO.getFirstValue("Task_Input", "SCHEDULE_TIME");
        }
        catch (DataAccessException dae) {
            LOGGER.log(Level.WARNING,"Exception occurred while fetching schedule time");
            LOGGER.log(Level.WARNING, dae.getMessage(), dae);
        }
        return null;
    }

}
