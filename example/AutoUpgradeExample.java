// Example: does the product's part for the module. It picks a patch chain, schedules its
// installation a short time ahead and prints every status; the installer then has the wrapper
// restart the JVM, and the JVM started after the restart stops the wrapper.
import com.adventnet.mfw.message.Messenger;
import com.zoho.autoupgrade.AutoUpgradeUtil;
import com.zoho.autoupgrade.PatchInfo;
import com.zoho.autoupgrade.PatchInstallerTask;
import com.zoho.autoupgrade.PatchStatus;
import com.zoho.autoupgrade.RemainderTask;
import com.zoho.autoupgrade.ShortestPath;
import com.zoho.autoupgrade.TaskSchedulerUtil;

import java.sql.Date;
import java.util.Comparator;
import java.util.List;

import org.tanukisoftware.wrapper.WrapperManager;

/**
 * Runs until killed: it schedules work on the Scheduler's daemon thread and then parks the main
 * thread.
 */
public class AutoUpgradeExample {

    /**
     * Builds a patch from base to target that stays valid for validDays days; 86_400_000 ms is one
     * day, so 30 gives now plus 2_592_000_000 ms, and main reads this date back through
     * getPatchValidity.
     */
    private static PatchInfo patch(String base, String target, long validDays) {
        return new PatchInfo("server", base, target, "https://localhost/" + target, "checksum", "thumbprint",
                "patch-" + target + ".ppm", new Date(System.currentTimeMillis() + validDays * 86_400_000), null);
    }

    public static void main(String[] args) throws Exception {
        // The wrapper gives its first JVM id 1, so a larger id means this JVM was started by the
        // installer's restart.
        if (WrapperManager.getJVMId() > 1) {
            System.out.println("JVM " + WrapperManager.getJVMId() + " started after the restart; stopping the wrapper");
            WrapperManager.stop(0);
        }
        // Two routes join 1.0 to 2.0: through 1.1 and 1.2 in three steps, or 1.1 then 2.0 in two.
        List<PatchInfo> patches = List.of(patch("1.0", "1.1", 30), patch("1.1", "1.2", 20), patch("1.2", "2.0", 10), patch("1.1", "2.0", 5));
        List<PatchInfo> chain = new ShortestPath(patches, "1.0", "2.0", Comparator.naturalOrder()).getShortestPath();
        System.out.println("Patch chain: " + chain);

        Messenger.subscribe("AutoUpgradeTopic", message -> {
            PatchStatus status = (PatchStatus) message;
            System.out.println("Status " + status.getCode() + ": " + status.getMessage());
        });
        long periodicity = Long.parseLong(AutoUpgradeUtil.getProperties().getProperty("RemainderTaskPeriodicity"));
        // This is the earliest validity of the chosen chain, so 5 days if the two-step route wins;
        // get() throws on an empty chain, when no route exists.
        Date minPatchValidity = chain.stream().map(PatchInfo::getPatchValidity).min(Comparator.naturalOrder()).get();
        // Sets the installation two periodicities ahead, and the tests expect the reminder one
        // periodicity before it: with 60000, the installation falls in 2 minutes and the reminder
        // in 1.
        TaskSchedulerUtil.scheduleTask(new Date(System.currentTimeMillis() + 2 * periodicity), periodicity,
                PatchInstallerTask.class.getName(), RemainderTask.class.getName(), minPatchValidity);
        System.out.println("Installation at " + TaskSchedulerUtil.getInstallerScheduleTime() + ", reminder at " + TaskSchedulerUtil.getRemainderScheduleTime());
        // A thread joining itself never returns; this keeps the JVM alive, because the Scheduler's
        // thread is a daemon.
        Thread.currentThread().join();
    }
}
