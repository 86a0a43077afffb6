package agent.service;

import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.mitara.ai.R;
import com.mitara.ai.RuntimeService;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Holds a partial wake lock while the runtime has running programs and releases it once nothing
 * runs and nothing has changed for a while.
 */
public final class JobWatchdog {

  public final RuntimeInstaller runtime;
  public final RuntimeStatusUpdater status;
  public final PowerManager.WakeLock wakeLock;
  public ScheduledExecutorService executor;
  public ActivityLogObserver logWatcher;
  public volatile boolean awake;
  /**
   * Time of the last change, in elapsedRealtime milliseconds.
   */
  public long lastChange;
  /**
   * -1 when nothing was running at the last check, so the next running check counts as a change.
   */
  public long lastActivityLogLength = -1L;

  public JobWatchdog(RuntimeInstaller runtime, PowerManager power, RuntimeStatusUpdater status) {
    this.runtime = runtime;
    this.status = status;
    this.wakeLock = power == null ? null : power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "nova:job");
    if (wakeLock != null) {
      // Without reference counting, each acquire only renews the timeout, and a single release
      // frees the lock.
      wakeLock.setReferenceCounted(false);
    }
  }

  /**
   * Calling start again has no effect once the executor exists.
   */
  public synchronized void start() {
    if (executor != null) {
      return;
    }
    executor = Executors.newSingleThreadScheduledExecutor(new WatchThreadFactory());
    // Check every 15 seconds; writes to activity.log trigger extra checks through the observer.
    executor.scheduleWithFixedDelay(() -> refreshWakeLock( /* force= */false), 0, 15, TimeUnit.SECONDS);
    // The observer watches this folder, so it has to exist before watching starts.
    File activityLogFolder = runtime.nodeDir();
    activityLogFolder.mkdirs();
    logWatcher = new ActivityLogObserver(this, activityLogFolder.getPath());
    logWatcher.startWatching();
  }

  /**
   * Both the scheduled check and the observer run this on the single executor thread, so its
   * fields are touched by one thread only.
   */
  public void refreshWakeLock(boolean force) {
    try {
      long now = SystemClock.elapsedRealtime();
      // [0] is the number of running programs, [1] the value compared between checks.
      long[] count = RuntimeInstaller.countOwnProcesses();
      // A change means programs are running and the compared value has moved since the last check,
      // or the check was forced.
      boolean progressed = count[0] > 0 && (force || count[1] != lastActivityLogLength);
      lastActivityLogLength = count[0] > 0 ? count[1] : -1L;
      if (force || progressed) {
        lastChange = now;
      }
      // Keep the lock for 5 minutes after the last change while programs run, else for 30 seconds.
      boolean hold = force || progressed || (count[0] > 0
          ? now - lastChange < 5 * 60 * 1000L
          : now - lastChange < 30 * 1000L);

      if (hold) {
        if (wakeLock != null) {
          try {
            // Each acquire sets a 10-minute timeout, so the lock ends on its own if the checks
            // stop.
            wakeLock.acquire(10 * 60 * 1000L);
          } catch (RuntimeException ignored) {
          }
        }
      } else if (wakeLock != null && wakeLock.isHeld()) {
        try {
          wakeLock.release();
        } catch (RuntimeException ignored) {
        }
      }

      // The busy state is shown only while programs run and the lock is kept.
      boolean foreground = hold && count[0] > 0;
      // The log and notification change only when the state switches, not on every 15-second
      // check.
      if (foreground != awake) {
        awake = foreground;
        Log.i(
            "NOVA",
            awake
                ? "job running: phone kept awake (" + count[0] + " programs)"
                : "no job: phone may sleep");
        RuntimeService service = status.service;
        // busy is updated even when the notification below is not.
        RuntimeService.busy = awake;
        if ("running".equals(RuntimeService.state)) {
          service.updateNotification(service.getString(awake ? R.string.runtime_busy : R.string.runtime_ready));
        }
      }
    } catch (RuntimeException err) {
      // Errors are logged instead of thrown, because an exception leaving the task would cancel
      // all later scheduled checks.
      Log.w("NOVA", "watch: " + err);
    }
  }
}
