/*
 * Checks RemainderTask by running it directly on the test thread with the task input of the
 * reminder schedule. One listener records every status and passes it to a per-test subscriber. The
 * subscriber can move the installation, as a user answering the reminder would. Messenger hands
 * each message to listeners before publish returns, so a move lands while the reminder is still
 * running. Each test then checks the status codes and where both schedules ended up. Every test
 * schedules with HOUR as the periodicity.
 */
package com.zoho.autoupgrade;

import static com.zoho.autoupgrade.TaskSchedulerUtilTest.HOUR;
import static com.zoho.autoupgrade.TaskSchedulerUtilTest.inSeconds;
import static com.zoho.autoupgrade.TaskSchedulerUtilTest.schedule;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.message.Messenger;
import com.adventnet.persistence.DataAccess;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.util.PersistenceUtil;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RemainderTaskTest {

    /**
     * Copy-on-write because in the last test the Scheduler's thread adds statuses while the test
     * thread reads them.
     */
    private static final List<PatchStatus> STATUSES = new CopyOnWriteArrayList<>();
    /**
     * Volatile so a subscriber set by the test thread is seen when the Scheduler's thread delivers
     * a status.
     */
    private static volatile Consumer<PatchStatus> subscriber;

    @BeforeAll
    static void subscribe() {
        // Subscribed once for the class, since Messenger has no unsubscribe and a listener added
        // per test would pile up.
        Messenger.subscribe("AutoUpgradeTopic", message -> {
            STATUSES.add((PatchStatus) message);
            subscriber.accept((PatchStatus) message);
        });
    }

    @BeforeEach
    void clear() {
        STATUSES.clear();
        // A no-op default, so a test that sets no subscriber neither fails on null nor inherits
        // the last test's moves.
        subscriber = status -> { };
    }

    @AfterEach
    void remove() throws Exception {
        TaskSchedulerUtil.removeTaskEntry();
    }

    /** Runs the reminder as the scheduler does, with its schedule's task input. */
    private static void runReminder() throws Exception {
        // Same input the scheduler would pass, so the reminder reads the real periodicity and
        // validity.
        new RemainderTask().executeTask(new TaskContext(PersistenceUtil.getTaskInputDO(PersistenceUtil.getIDByNameForSchedule("PatchRemainderScheduler"))));
    }

    private static List<String> codes() {
        return STATUSES.stream().map(PatchStatus::getCode).collect(Collectors.toList());
    }

    /** On a status with the code, moves the installation to the time. */
    private static Consumer<PatchStatus> move(AutoUpgradeStatusCode code, long time) {
        // Acts only on statuses with the given code; Consumer cannot throw checked exceptions, so
        // failures are wrapped.
        return status -> {
            if (status.getCode().equals(code.get())) {
                try {
                    TaskSchedulerUtil.reSchedule(new Date(time), HOUR);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    /**
     * The reminder must stay exactly HOUR before the installation after any move.
     */
    private static void assertInstallAt(long time) {
        assertEquals(time, TaskSchedulerUtil.getInstallerScheduleTime().getTime());
        assertEquals(time - HOUR, TaskSchedulerUtil.getRemainderScheduleTime().getTime());
    }

    @Test
    void keepsTheTimesWhenNobodyMovesThem() throws Exception {
        // Two hours ahead keeps the reminder, one hour before, in the future; a reminder already
        // past is not scheduled at all.
        long install = inSeconds(7200);
        schedule(install, null);
        runReminder();
        assertEquals(List.of("REMAINDER_TASK_NOTIFICATION"), codes());
        assertTrue(STATUSES.get(0).getMessage().startsWith("Remainder : "));
        assertInstallAt(install);
    }

    @Test
    void realignsBothSchedulesToAMovedTime() throws Exception {
        long moved = inSeconds(10_800);
        // The move to 3 h is ahead of now and before the 24 h validity, so one answer is enough
        // and both schedules follow it.
        schedule(inSeconds(7200), new Date(inSeconds(86_400)));
        subscriber = move(AutoUpgradeStatusCode.REMAINDER_TASK_NOTIFICATION, moved);
        runReminder();
        assertEquals(List.of("REMAINDER_TASK_NOTIFICATION", "PATCH_INSTALLATION_RESCHEDULED"), codes());
        assertTrue(STATUSES.get(1).getMessage().endsWith(new SimpleDateFormat("yyyy MM dd HH:mm:ss").format(new Date(moved))));
        assertInstallAt(moved);
    }

    @Test
    void asksAgainUntilTheTimeIsBeforeTheValidityAndAhead() throws Exception {
        // The helper's validity is 3 h: 18_000 s (5 h) is past it and -3600 s is an hour ago. Each
        // out-of-range time should draw SCHEDULE_DATE_AHEAD with its reason; the answer to that,
        // 9000 s (2.5 h), is then accepted.
        assertMovedBack(inSeconds(18_000), "One of the ppms have patch validity shorter than the scheduled time");
        assertMovedBack(inSeconds(-3600), "The patch installation time should be strictly later than the current time");
    }

    private void assertMovedBack(long outOfRange, String message) throws Exception {
        // Two cases run in one test, so statuses and schedules are reset here and at the end, not
        // only around the test.
        clear();
        long inRange = inSeconds(9000);
        schedule(inSeconds(7200), new Date(inSeconds(10_800)));
        // The first answer is out of range; the second consumer answers the renewed request with
        // an accepted time.
        subscriber = move(AutoUpgradeStatusCode.REMAINDER_TASK_NOTIFICATION, outOfRange)
                .andThen(move(AutoUpgradeStatusCode.SCHEDULE_DATE_AHEAD, inRange));
        runReminder();
        assertEquals(List.of("REMAINDER_TASK_NOTIFICATION", "SCHEDULE_DATE_AHEAD", "PATCH_INSTALLATION_RESCHEDULED"), codes());
        assertEquals(message, STATUSES.get(1).getMessage());
        assertInstallAt(inRange);
        TaskSchedulerUtil.removeTaskEntry();
    }

    @Test
    void putsTheTimeBackWhenTheStatusesMoveNothing() throws Exception {
        long install = inSeconds(7200);
        schedule(install, new Date(inSeconds(10_800)));
        // The subscriber never answers SCHEDULE_DATE_AHEAD, so the time stays 5 h out against a 3
        // h validity. The test expects one request, then the original time back; the 5 s timeout
        // catches a reminder that keeps waiting.
        subscriber = move(AutoUpgradeStatusCode.REMAINDER_TASK_NOTIFICATION, inSeconds(18_000));
        assertTimeoutPreemptively(Duration.ofSeconds(5), RemainderTaskTest::runReminder);
        assertEquals(List.of("REMAINDER_TASK_NOTIFICATION", "SCHEDULE_DATE_AHEAD", "PATCH_INSTALLATION_RESCHEDULED"), codes());
        assertInstallAt(install);
    }

    @Test
    void movesAnInstallationWithNoTimeOnePeriodicityFromNow() throws Exception {
        schedule(inSeconds(7200), null);
        // Deletes the installer schedule's Task_Input rows, and with them the rows that hold their
        // INSTANCE_ID, so the installer has no time when the reminder reads it.
        subscriber = status -> {
            try {
                Long installer = PersistenceUtil.getIDByNameForSchedule("PatchInstallerScheduler");
                DataAccess.delete(new Criteria(new Column("Task_Input", "SCHEDULE_ID"), installer, 0));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
        long before = System.currentTimeMillis();
        runReminder();
        long installer = TaskSchedulerUtil.getInstallerScheduleTime().getTime();
        // The lower bound allows 1000 ms because the calendar keeps whole seconds; the upper bound
        // is one periodicity after the reminder finished.
        assertTrue(installer > before + HOUR - 1000 && installer <= System.currentTimeMillis() + HOUR, "installer at " + installer);
    }

    @Test
    void theSchedulerRunsTheReminderAtItsTimeAndAgainOnceMoved() throws Exception {
        // With a 60_000 ms periodicity, the reminder falls 60 s before the installation, 2 to 3 s
        // from now.
        long install = inSeconds(63);
        TaskSchedulerUtil.scheduleTask(new Date(install), 60_000, PatchInstallerTask.class.getName(), RemainderTask.class.getName(), null);
        subscriber = status -> {
            // On the first status only, moves the installation 2 s later. The scheduler should
            // then run the reminder again at its new time, giving the third status.
            if (STATUSES.size() == 1) {
                try {
                    TaskSchedulerUtil.reSchedule(new Date(install + 2000), 60_000);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        // After 1 s the reminder, at least 2 s away, cannot have run yet.
        Thread.sleep(1000);
        assertTrue(STATUSES.isEmpty());
        // Polls for up to 80 × 100 ms = 8 s, stopping once three statuses have arrived.
        for (int i = 0; i < 80 && STATUSES.size() < 3; i++) {
            Thread.sleep(100);
        }
        // Proves the wait reached the moved reminder time, so the second notification came from
        // the new schedule.
        assertTrue(System.currentTimeMillis() >= install + 2000 - 60_000);
        assertEquals(List.of("REMAINDER_TASK_NOTIFICATION", "PATCH_INSTALLATION_RESCHEDULED", "REMAINDER_TASK_NOTIFICATION"), codes());
    }
}
