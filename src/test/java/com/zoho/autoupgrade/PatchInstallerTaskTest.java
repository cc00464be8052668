/*
 * Checks PatchInstallerTask in a separate JVM, since it ends the JVM it runs in. The test starts
 * this class's main with the same classpath. That main schedules an installation two seconds ahead
 * and sleeps. The test reads the child's output until it exits and expects the restart message,
 * with both schedules cleared at exit.
 */
package com.zoho.autoupgrade;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Date;

import org.junit.jupiter.api.Test;

class PatchInstallerTaskTest {

    /** The child JVM: schedules an installation two seconds ahead and waits for it to restart the JVM. */
    public static void main(String[] args) throws Exception {
        TaskSchedulerUtil.scheduleTask(new Date(TaskSchedulerUtilTest.inSeconds(2)), 1000, PatchInstallerTask.class.getName(), RemainderTask.class.getName(), null);
        // A shutdown hook runs as the JVM exits, so its line shows the schedules as they stand at
        // exit; "null null" means both were cleared.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println(
                "schedules at exit: " + TaskSchedulerUtil.getInstallerScheduleTime() + " " + TaskSchedulerUtil.getRemainderScheduleTime())));
        // If the installer has not ended the JVM within 30 s, main prints "not restarted" and
        // returns normally.
        Thread.sleep(30_000);
        System.out.println("not restarted");
    }

    @Test
    void clearsBothSchedulesAndEndsTheJvmForTheRestart() throws Exception {
        Process child = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), PatchInstallerTaskTest.class.getName()).redirectErrorStream(true).start();
        // readAllBytes blocks until the child closes its output when it exits; redirectErrorStream
        // adds its log output to the same text.
        String output = new String(child.getInputStream().readAllBytes());
        assertTrue(output.contains("Restarting Server") && output.contains("schedules at exit: null null"), output);
        assertFalse(output.contains("not restarted"), output);
    }
}
