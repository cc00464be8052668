/*
 * Scheduled job that, while holding the shared AutoUpgrade semaphore, deletes the installer and
 * reminder schedule and task rows and then asks the service wrapper to restart the process;
 * restartAndReturn returns at once instead of blocking.
 */
package com.zoho.autoupgrade;

import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.tanukisoftware.wrapper.WrapperManager;

public class PatchInstallerTask implements Task {
    
    private static final Logger LOGGER = Logger.getLogger("AutoUpgrade");
    
    @Override
    public final void executeTask(TaskContext taskContext) throws TaskExecutionException {
        try {
            AutoUpgrade.SEMAPHORE.acquire();
            LOGGER.log(Level.INFO, "Going to clear the SchedulerTask and RemainderTask entries........");
            TaskSchedulerUtil.removeTaskEntry();
            applyPPM();
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            // Released in finally so that a failure in removal or restart still frees the permit
            // for other holders.
            AutoUpgrade.SEMAPHORE.release();
        }
    }

    @Override
    public void stopTask() throws TaskExecutionException {
        // No need to implement
    }
    
    private void applyPPM(){
    	LOGGER.log(Level.INFO, "Restarting Server");
    	WrapperManager.restartAndReturn();  
    }
}
