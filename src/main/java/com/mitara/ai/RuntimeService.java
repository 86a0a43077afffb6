/*
 * Runs as a foreground service with a low-importance "runtime" channel and an ongoing notification
 * with id 1. The work is handed to a JobWatchdog built from a RuntimeInstaller, the PowerManager
 * and a RuntimeStatusUpdater. The static state and busy fields let other code read the service's
 * status without binding, and onBind returns null. onDestroy shuts down the watchdog's executor
 * and log watcher and releases its wake lock if one is held.
 */
package com.mitara.ai;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import agent.service.JobWatchdog;
import agent.service.RuntimeInstaller;
import agent.service.RuntimeStatusUpdater;

/** Foreground service of the runtime: keeps the phone awake while its programs run. */
public final class RuntimeService extends Service {
    public static volatile boolean busy;
    public static volatile String state = "stopped";

    public JobWatchdog watchdog;

    @Override
    public void onCreate() {
        super.onCreate();
        getSystemService(NotificationManager.class).createNotificationChannel(
            new NotificationChannel("runtime", "Mas", NotificationManager.IMPORTANCE_LOW));
        // The service goes to the foreground before the watchdog is created and started.
        startForeground(1, buildNotification(getString(R.string.runtime_ready)));
        state = "running";
        watchdog = new JobWatchdog(new RuntimeInstaller(this), getSystemService(PowerManager.class),
            new RuntimeStatusUpdater(this));
        watchdog.start();
    }

    @Override
    public void onDestroy() {
        state = "stopped";
        watchdog.executor.shutdownNow();
        watchdog.logWatcher.stopWatching();
        // The null check covers a watchdog that never created a lock, and isHeld avoids releasing
        // a lock that is not held, which can throw.
        if (watchdog.wakeLock != null && watchdog.wakeLock.isHeld()) watchdog.wakeLock.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void updateNotification(String text) {
        // Reusing id 1 replaces the text of the foreground notification instead of posting a
        // second one.
        getSystemService(NotificationManager.class).notify(1, buildNotification(text));
    }

    private Notification buildNotification(String text) {
        return new Notification.Builder(this, "runtime")
            .setSmallIcon(R.drawable.ic_sparkles)
            .setContentTitle("Mas")
            .setContentText(text)
            .setOngoing(true)
            .build();
    }
}
