// Stand-in for the product framework's PersistenceUtil, written for this module: reads schedules
// from the store in DataAccess.
package com.adventnet.taskengine.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

public class PersistenceUtil {

    /** Returns the SCHEDULE_ID of the named schedule, or null when there is none. */
    public static Long getIDByNameForSchedule(String scheduleName) throws DataAccessException {
        Row schedule = DataAccess.get(new Criteria(new Column("Schedule", "SCHEDULE_NAME"), scheduleName, 0)).getRow("Schedule");
        return schedule == null ? null : (Long) schedule.get(1);
    }

    /** Returns the schedule's Task_Input rows with their Default_Task_Input rows; empty when there are none. */
    public static DataObject getTaskInputDO(Long scheduleId) throws DataAccessException {
        DataObject taskInput = DataAccess.get(new Criteria(new Column("Task_Input", "SCHEDULE_ID"), scheduleId, 0));
        Object[] instanceIds = taskInput.getRows("Task_Input").stream().map(row -> row.get(1)).toArray();
        for (Row row : DataAccess.get(new Criteria(new Column("Default_Task_Input", "INSTANCE_ID"), instanceIds, 8)).getRows("Default_Task_Input")) {
            taskInput.addRow(row);
        }
        return taskInput;
    }
}
