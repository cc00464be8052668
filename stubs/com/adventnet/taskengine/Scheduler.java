// Stand-in for the product framework's Scheduler bean, written for this module: keeps each
// schedule's task input with the time worked out from its Calendar row, and runs the task at that
// time on a daemon thread. A task runs once for each time; a time already past when it is set, a
// time since moved and a removed schedule run nothing.
package com.adventnet.taskengine;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.util.PersistenceUtil;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Scheduler {

    private static final Logger LOGGER = Logger.getLogger("Scheduler");
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Scheduler");
        thread.setDaemon(true);
        return thread;
    });
    /** The time each schedule's task waits for. */
    private final Map<Object, Timestamp> pending = new ConcurrentHashMap<>();

    /** Stores the task input of data (its Task_Input row holds the schedule's and task's ids). */
    public void scheduleTask(String scheduleName, String taskName, DataObject data) throws DataAccessException {
        DataAccess.add(data);
        plan(data);
    }

    /** Stores the schedule's changed rows and works the time of its task input out again. */
    public void updateSchedule(DataObject scheduleDO) throws DataAccessException {
        DataAccess.update(scheduleDO);
        for (Row scheduledTask : scheduleDO.getRows("Scheduled_Task")) {
            DataObject taskInput = PersistenceUtil.getTaskInputDO((Long) scheduledTask.get(1));
            if (taskInput.isEmpty()) {
                Row taskInputRow = new Row("Task_Input");
                taskInputRow.set("SCHEDULE_ID", scheduledTask.get(1));
                taskInputRow.set("TASK_ID", scheduledTask.get(2));
                taskInput.addRow(taskInputRow);
                DataAccess.add(taskInput);
            }
            plan(taskInput);
        }
    }

    private void plan(DataObject taskInput) {
        for (Row row : taskInput.getRows("Task_Input")) {
            Object scheduleId = row.get("SCHEDULE_ID");
            Row calendar = DataAccess.get(new Criteria(new Column("Calendar", "SCHEDULE_ID"), scheduleId, 0)).getRow("Calendar");
            Timestamp time = Timestamp.valueOf(LocalDate.of((Integer) calendar.get("year_of_decade"), (Integer) calendar.get("month_of_year") + 1,
                    (Integer) calendar.get("date_of_month")).atStartOfDay().plusSeconds((Integer) calendar.get("time_of_day")));
            row.set("SCHEDULE_TIME", time);
            long delay = time.getTime() - System.currentTimeMillis();
            if (delay > 0 && !time.equals(pending.put(scheduleId, time))) {
                timer.schedule(() -> run(scheduleId, time), delay, TimeUnit.MILLISECONDS);
            }
        }
        DataAccess.update(taskInput);
    }

    private void run(Object scheduleId, Timestamp time) {
        try {
            DataObject taskInput = PersistenceUtil.getTaskInputDO((Long) scheduleId);
            if (!pending.remove(scheduleId, time) || !time.equals(taskInput.getFirstValue("Task_Input", "SCHEDULE_TIME"))) {
                return;
            }
            Object taskId = taskInput.getFirstValue("Task_Input", "TASK_ID");
            Row task = DataAccess.get(new Criteria(new Column("TaskEngine_Task", "TASK_ID"), taskId, 0)).getRow("TaskEngine_Task");
            Task instance = (Task) Class.forName((String) task.get(3)).getDeclaredConstructor().newInstance();
            instance.executeTask(new TaskContext(taskInput));
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
    }
}
