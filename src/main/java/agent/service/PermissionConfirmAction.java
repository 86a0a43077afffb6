/*
 * The confirm action for the delete level. It stores choice[0], refreshes the screen and
 * reconnects so the panel learns the level; choice[1] is not read here.
 */
package agent.service;

import com.mitara.ai.LinkService;
import com.mitara.ai.PhoneSettingsActivity;

/** Applies a confirmed delete choice: choice[0] is the level, choice[1] the confirm text. */
public final class PermissionConfirmAction implements Runnable {
    public final PrefStore store;
    public final String[] choice;
    public final PhoneSettingsActivity activity;
    public final Runnable refresh;

    public PermissionConfirmAction(PrefStore store, String[] choice, PhoneSettingsActivity activity, Runnable refresh) {
      this.store = store;
      this.choice = choice;
      this.activity = activity;
      this.refresh = refresh;
    }

    @Override
    public void run() {
      // Stored as "perm.delete", which LinkService sends inside the "perm" group.
      store.setPermission("delete", choice[0]);
      refresh.run();
      LinkService.reconnect(activity);
    }
  }
