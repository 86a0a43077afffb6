package androidx.activity;

import com.mitara.ai.PhoneSettingsActivity;

/** Refreshes the permission settings screen after a change has been saved. */
public final class d_2 implements Runnable {
    public final PhoneSettingsActivity activity;

    public d_2(PhoneSettingsActivity activity) {
      this.activity = activity;
    }

    @Override
    public void run() {
      activity.refresh();
    }
  }
