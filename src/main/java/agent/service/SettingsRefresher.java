package agent.service;

import com.mitara.ai.PhoneSettingsActivity;

/** Refreshes the permission settings screen after a change has been saved. */
public final class SettingsRefresher implements Runnable {
    public final PhoneSettingsActivity activity;

    public SettingsRefresher(PhoneSettingsActivity activity) {
      this.activity = activity;
    }

    @Override
    public void run() {
      activity.refresh();
    }
  }
