/*
 * Reacts to changes of activity.log inside a watched folder: each modify, move-in or create event
 * for that file takes a ten-minute wake lock and queues a forced wake-lock check on the watchdog's
 * executor.
 */
package agent.service;

import android.os.FileObserver;

import java.util.concurrent.Executor;

public final class ActivityLogObserver extends FileObserver {

    public final JobWatchdog owner;

    public ActivityLogObserver(JobWatchdog owner, String path) {
      super(path, FileObserver.MODIFY | FileObserver.MOVED_TO | FileObserver.CREATE);
      this.owner = owner;
    }

    @Override
    public void onEvent(int event, String fileName) {
      if (!"activity.log".equals(fileName)) {
        return;
      }

      // The executor is created by the watchdog's start, so events that arrive before start are
      // dropped.
      Executor executor = owner.executor;
      if (executor == null) {
        return;
      }

      if (owner.wakeLock != null) {
        try {
          owner.wakeLock.acquire(10 * 60 * 1000L);
        } catch (RuntimeException ignored) {
          // The check below still runs when the wake lock cannot be taken.
        }
      }

      executor.execute(() -> owner.refreshWakeLock( /* force= */true));
    }
  }
