/*
 * Robolectric tests of RuntimeService and its JobWatchdog. The first test checks that the wake
 * lock and the busy flag follow a running process plus log activity, with a grace time before
 * release. The second checks that the notification text follows the install progress reporters.
 * shown reads notification 1 from the shadow NotificationManager. check runs one refreshWakeLock
 * on the watchdog's executor and waits for it, so each assertion sees a finished check.
 */
package com.mitara.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.PowerManager;

import agent.service.InstallProgressReporter;
import agent.service.JobWatchdog;
import agent.service.OffsetProgressReporter;
import agent.service.RuntimeStatusUpdater;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class RuntimeServiceTest {

    static String shown(RuntimeService service) {
        Notification n = shadowOf(service.getSystemService(NotificationManager.class)).getNotification(1);
        return n.extras.getString(Notification.EXTRA_TEXT);
    }

    /** Runs one check on the watchdog's own thread. */
    static void check(JobWatchdog watchdog) throws Exception {
        // get blocks until the submitted check ends and rethrows any failure from it.
        watchdog.executor.submit(() -> watchdog.refreshWakeLock(false)).get();
    }

    @Test
    public void wakeLockIsHeldWhileProgramsRunAndReleasedAfterTheGraceTime() throws Exception {
        RuntimeService service = Robolectric.buildService(RuntimeService.class).create().get();
        assertEquals("running", RuntimeService.state);
        JobWatchdog watchdog = service.watchdog;
        check(watchdog);
        assertEquals(service.getString(R.string.runtime_ready), shown(service));

        // A live child process and a new line in activity.log are what this test expects a check
        // to treat as busy.
        Process program = new ProcessBuilder("sleep", "60").start();
        try (FileWriter log = new FileWriter(new File(watchdog.runtime.nodeDir(), "activity.log"), true)) {
            log.write("step\n");
        }
        check(watchdog);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertTrue(RuntimeService.busy);
        assertEquals(service.getString(R.string.runtime_busy), shown(service));

        program.destroy();
        program.waitFor();
        check(watchdog);
        // After the process ends, the lock is expected to stay held until simulated time moves on,
        // here by 31 seconds.
        assertTrue(lock.isHeld());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        check(watchdog);
        assertFalse(lock.isHeld());
        assertFalse(RuntimeService.busy);
        assertEquals(service.getString(R.string.runtime_ready), shown(service));
    }

    @Test
    public void reportersShowInstallPercent() {
        RuntimeService service = Robolectric.buildService(RuntimeService.class).create().get();
        RuntimeStatusUpdater status = new RuntimeStatusUpdater(service);
        new OffsetProgressReporter(status, 40, 100, 0).accept(10);
        // The expected 50 equals the offset 40 plus the reported 10 on a total of 100.
        assertEquals("install_clis: 50٪", shown(service));
        // A total of 0 is expected to show 0, and 500 out of 200 is expected to be capped at 100.
        new InstallProgressReporter(status, 0).accept(10);
        assertEquals("install_clis: 0٪", shown(service));
        new InstallProgressReporter(status, 200).accept(500);
        assertEquals("install_clis: 100٪", shown(service));
    }
}
