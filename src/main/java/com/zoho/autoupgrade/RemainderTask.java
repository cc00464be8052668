/*
 * Runs ahead of the patch installation to warn listeners and give them a chance to move the
 * installer schedule. It reads the installer time, publishes a REMAINDER_TASK_NOTIFICATION on
 * AutoUpgradeTopic and reads the time again. An unchanged time is left alone, and a cleared time
 * is replaced by now plus the reminder period. A changed time is checked against the
 * minPatchValidity task input, then applied through TaskSchedulerUtil.reSchedule with a
 * PATCH_INSTALLATION_RESCHEDULED notice. Every exception is logged and swallowed, so the task
 * never reports failure to the scheduler.
 */
package com.zoho.autoupgrade;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.message.Messenger;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RemainderTask implements Task {

    private static final Logger LOGGER = Logger.getLogger("AutoUpgrade");
    
    @Override
    public void executeTask(TaskContext taskContext) throws TaskExecutionException {

        try {
            
            Timestamp nextExecTimeBefore = TaskSchedulerUtil.getInstallerScheduleTime();
            Format sdf = new SimpleDateFormat("yyyy MM dd HH:mm:ss");
            
            LOGGER.log(Level.INFO, "current patch installation time  before invoking Remainder : {0} ", sdf.format(nextExecTimeBefore));
            LOGGER.log(Level.INFO, "Remainder Invoked");

            PatchStatus patchStatus = new PatchStatus(AutoUpgradeStatusCode.REMAINDER_TASK_NOTIFICATION);
            patchStatus.setMessage("Remainder : patch will be applied at scheduled time , Scheduled time can be deferred at this point");
            // Listeners may change the installer schedule while handling this message; the rereads
            // that follow detect that by comparing timestamps.
            Messenger.publish("AutoUpgradeTopic", patchStatus);

            Timestamp nextExecTimeAfter = TaskSchedulerUtil.getInstallerScheduleTime(); // scheduler time after invoking remainder
            LOGGER.log(Level.INFO, "current patch installation time after invoking remainder : {0} ", nextExecTimeAfter != null ? sdf.format(nextExecTimeAfter) : null);
            
            DataObject taskInputDO = taskContext.getTaskInputDO();
            // TaskSchedulerUtil.scheduleTask stores minPatchValidity as epoch milliseconds under
            // this variable name, and only when a validity date was given; with no row the
            // validity loop below is skipped.
            Criteria minPatchValidityCriteria = new Criteria(Column.getColumn("Default_Task_Input", "VARIABLE_NAME"), "minPatchValidity", 0);
            Row matchingRow = taskInputDO.getRow("Default_Task_Input", minPatchValidityCriteria);
            Date minPatchValidity = null;
            
            if (matchingRow != null) { // minimum patch validity 
                String variableValue = matchingRow.getString("VARIABLE_VALUE");
                minPatchValidity = new Date(Long.valueOf(variableValue));
            }
            
            Properties props = AutoUpgradeUtil.getProperties();
            // Read as milliseconds, because it is added to and subtracted from epoch-millisecond
            // times; for example, 3600000 places the reminder one hour before installation. A
            // missing property makes parsing throw, and the whole run is then only logged.
            long remainderTaskPeriodicity = Long.parseLong((String)props.get("RemainderTaskPeriodicity")); // Time before patch installation at which the REMAINDER_TASK's execution occurs
            
            // With no installation time left, installation is moved to one reminder period from
            // now; the reminder for that time falls at about now, and TaskSchedulerUtil.reSchedule
            // skips it if that moment has already passed.
            if (nextExecTimeAfter == null) {
                Date scheduleDate = new Date(System.currentTimeMillis() + remainderTaskPeriodicity);
                LOGGER.log(Level.WARNING, "patch installation time is specified null after invoking remainder ,the patch will be applied @ {0}", sdf.format(scheduleDate)); 
                TaskSchedulerUtil.reSchedule(scheduleDate, remainderTaskPeriodicity);
            }
            else if (nextExecTimeBefore.compareTo(nextExecTimeAfter) == 0) { // If the installation time was not changed
                LOGGER.log(Level.INFO, "ScheduleTime Entry unchanged , patch will be applied as scheduled"); 
            }
            
            else {
                
                if (minPatchValidity != null) {
                    LOGGER.log(Level.INFO, "patch(es) should be applied before {0}", minPatchValidity);
                    // Publishes SCHEDULE_DATE_AHEAD and rereads the time on every round. The loop
                    // exits once the install time is no later than minPatchValidity and not in the
                    // past, or once a round's statuses move nothing or clear it: the install time
                    // from before the reminder then stays.
                    Timestamp timeAsked;
                    do {
                        timeAsked = nextExecTimeAfter;
                        patchStatus = new PatchStatus(AutoUpgradeStatusCode.SCHEDULE_DATE_AHEAD);
                        
                        if (nextExecTimeAfter.after(minPatchValidity)) {
                            patchStatus.setMessage("One of the ppms have patch validity shorter than the scheduled time");
                            Messenger.publish("AutoUpgradeTopic", patchStatus);
                            nextExecTimeAfter = TaskSchedulerUtil.getInstallerScheduleTime();
                        }

                        Date dateNow = new Date(System.currentTimeMillis());
                        if (nextExecTimeAfter != null && dateNow.after(nextExecTimeAfter)) {
                            patchStatus.setMessage("The patch installation time should be strictly later than the current time");
                            Messenger.publish("AutoUpgradeTopic", patchStatus);
                            nextExecTimeAfter = TaskSchedulerUtil.getInstallerScheduleTime();
                        }
                        // Example: with the time before the reminder at 10:00 and validity at
                        // 11:00, a listener moves the time to 12:00 and one SCHEDULE_DATE_AHEAD is
                        // published. If the reread still gives 12:00, the time reverts to 10:00; a
                        // reread of 10:30 instead ends the loop through its condition.
                        if (nextExecTimeAfter == null || (patchStatus.getMessage() != null && nextExecTimeAfter.equals(timeAsked))) {
                            nextExecTimeAfter = nextExecTimeBefore;
                            break;
                        }
                    } while (nextExecTimeAfter.after(minPatchValidity) || new Date(System.currentTimeMillis()).after(nextExecTimeAfter)); // Continue this loop until the installation time is set before the patch validity date or current time should be before patch installation time
                }
                
                // Reached after both a normal loop exit and a revert. The installer is
                // rescheduled, and so is the reminder when its time is still ahead, and the
                // rescheduled notice is published even when the time went back to its earlier
                // value.
                TaskSchedulerUtil.reSchedule(new Date(nextExecTimeAfter.getTime()), remainderTaskPeriodicity);
                patchStatus = new PatchStatus(AutoUpgradeStatusCode.PATCH_INSTALLATION_RESCHEDULED);
                patchStatus.setMessage("ScheduleTime entry changed , patch will be applied @ ".concat(sdf.format(nextExecTimeAfter)));
                Messenger.publish("AutoUpgradeTopic", patchStatus);
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    @Override
    public void stopTask() throws TaskExecutionException {
        //No need
    }
}
