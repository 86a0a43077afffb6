/*
 * Runs when the scope dialog's button is pressed. It writes the new scope, refreshes the settings
 * screen, then reconnects so the panel receives the scope.
 */
package agent.service;

import android.content.DialogInterface;
import android.widget.EditText;

import com.mitara.ai.LinkService;
import com.mitara.ai.PhoneSettingsActivity;

import org.json.JSONArray;

/** Saves the scope dialog's text as the kind's scope, one item a line, blank lines dropped. */
public final class LinesSaveListener implements DialogInterface.OnClickListener {
    public final EditText input;
    public final PrefStore prefs;
    public final SessionInfo item;
    public final PhoneSettingsActivity activity;
    public final SettingsRefresher refresh;

    public LinesSaveListener(EditText input, PrefStore prefs, SessionInfo item, PhoneSettingsActivity activity, SettingsRefresher refresh) {
      this.input = input;
      this.prefs = prefs;
      this.item = item;
      this.activity = activity;
      this.refresh = refresh;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      JSONArray scope = new JSONArray();
      // For example, "  a \n\n b " becomes ["a","b"]. A trailing \r is trimmed away too, and an
      // empty box stores [] in place of the earlier scope.
      for (String line : input.getText().toString().split("\n")) {
        if (!line.trim().isEmpty()) {
          scope.put(line.trim());
        }
      }
      // Saved before reconnect, because link reads the stored preferences on its own thread.
      prefs.setScope(item.key, scope);
      refresh.run();
      LinkService.reconnect(activity);
    }
  }
