/*
 * The ModeCallback used with DialogHelper's level dialog. It saves the picked level, then
 * refreshes the screen and reconnects, in that order.
 */
package agent.service;

import com.mitara.ai.LinkService;
import com.mitara.ai.PhoneSettingsActivity;

/** Saves the level picked for a kind, refreshes the list and reconnects the link. */
public final class ResultCallback implements ModeCallback {
    public final PrefStore prefs;
    public final SessionInfo item;
    public final SettingsRefresher refresh;
    public final PhoneSettingsActivity activity;
    public final int action;

    public ResultCallback(PrefStore prefs, SessionInfo item, SettingsRefresher refresh, PhoneSettingsActivity activity, int action) {
      this.prefs = prefs;
      this.item = item;
      this.refresh = refresh;
      this.activity = activity;
      this.action = action;
    }

    @Override
    public void onModeSelected(String mode) {
      // Saved as "perm." plus the kind key, where the next link picks it up.
      prefs.setPermission(item.key, mode);
      refresh.run();
      LinkService.reconnect(activity);
    }
  }
