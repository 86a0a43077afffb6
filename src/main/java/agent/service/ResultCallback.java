package agent.service;

import androidx.activity.d_2;

import com.mitara.ai.LinkService;
import com.mitara.ai.PhoneSettingsActivity;

/** Saves the level picked for a kind, refreshes the list and reconnects the link. */
public final class ResultCallback implements ModeCallback {
    public final PrefStore prefs;
    public final SessionInfo item;
    public final d_2 launcher;
    public final PhoneSettingsActivity activity;
    public final int action;

    public ResultCallback(PrefStore prefs, SessionInfo item, d_2 launcher, PhoneSettingsActivity activity, int action) {
      this.prefs = prefs;
      this.item = item;
      this.launcher = launcher;
      this.activity = activity;
      this.action = action;
    }

    @Override
    public void onModeSelected(String mode) {
      prefs.setPermission(item.key, mode);
      launcher.run();
      LinkService.reconnect(activity);
    }
  }
