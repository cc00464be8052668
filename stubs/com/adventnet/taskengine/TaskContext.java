// Stand-in for the product framework's TaskContext, written for this module.
package com.adventnet.taskengine;

import com.adventnet.persistence.DataObject;

public class TaskContext {

    private final DataObject taskInputDO;

    /** taskInputDO: the schedule's Task_Input row with its Default_Task_Input rows. */
    public TaskContext(DataObject taskInputDO) {
        this.taskInputDO = taskInputDO;
    }

    public DataObject getTaskInputDO() {
        return taskInputDO;
    }
}
