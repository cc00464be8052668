/*
 * Checks that TaskSchedulerUtil keeps the reminder one periodicity before the installation through
 * scheduling and moving, clears both on removal, and skips a reminder already past. Its time
 * helpers are shared with RemainderTaskTest. Every test removes its schedules afterwards, so tests
 * start empty.
 */
package com.zoho.autoupgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TaskSchedulerUtilTest {

    /**
     * One hour in milliseconds, used as the periodicity, so the reminder sits one hour before the
     * installation.
     */
    static final long HOUR = 3_600_000;

    /** A time whole seconds from now, as the schedule's calendar keeps it. */
    static long inSeconds(long seconds) {
        // Cuts to whole seconds because the Calendar row keeps seconds, so exact read-back
        // compares equal: at 12_345 ms, 2 seconds gives (12 + 2) × 1000 = 14_000.
        return (System.currentTimeMillis() / 1000 + seconds) * 1000;
    }

    static void schedule(long installTime, Date minPatchValidity) throws Exception {
        TaskSchedulerUtil.scheduleTask(new Date(installTime), HOUR, PatchInstallerTask.class.getName(), RemainderTask.class.getName(), minPatchValidity);
    }

    @AfterEach
    void remove() throws Exception {
        TaskSchedulerUtil.removeTaskEntry();
    }

    @Test
    void schedulesMovesAndRemovesTheInstallerAndItsReminder() throws Exception {
        long install = inSeconds(7200);
        schedule(install, null);
        assertEquals(install, TaskSchedulerUtil.getInstallerScheduleTime().getTime());
        assertEquals(install - HOUR, TaskSchedulerUtil.getRemainderScheduleTime().getTime());

        // 90_000 s is 25 hours, so the move also changes the calendar's date fields, not just the
        // time of day.
        long moved = inSeconds(90_000);
        TaskSchedulerUtil.reSchedule(new Date(moved), HOUR);
        assertEquals(moved, TaskSchedulerUtil.getInstallerScheduleTime().getTime());
        assertEquals(moved - HOUR, TaskSchedulerUtil.getRemainderScheduleTime().getTime());

        TaskSchedulerUtil.removeTaskEntry();
        assertNull(TaskSchedulerUtil.getInstallerScheduleTime());
        assertNull(TaskSchedulerUtil.getRemainderScheduleTime());
    }

    @Test
    void skipsAReminderWhoseMomentHasPassed() throws Exception {
        // The installation is 30 minutes ahead, so a reminder an hour before it would already be
        // 30 minutes past.
        long install = inSeconds(1800);
        schedule(install, null);
        assertEquals(install, TaskSchedulerUtil.getInstallerScheduleTime().getTime());
        assertNull(TaskSchedulerUtil.getRemainderScheduleTime());
    }
}
