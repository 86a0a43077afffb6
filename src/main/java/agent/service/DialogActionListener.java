/*
 * One click handler serves three dialogs, and the action code decides how the four untyped slots
 * are cast. Action 0 saves a setting, reconnects the link service and redraws the social screen.
 * Action 1 approves a pending request, first writing any edit of its text into the stored request.
 * Any other code either switches the delete permission off at once or shows a confirmation dialog
 * for the chosen value. Each cast must match what the constructor stored, or the click throws
 * ClassCastException.
 */
package agent.service;

import android.view.View;
import android.widget.EditText;

import com.mitara.ai.LinkService;
import com.mitara.ai.PhoneSettingsActivity;
import com.mitara.ai.SocialActivity;
import com.mitara.ai.SocialAskActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DialogActionListener implements View.OnClickListener {
    /**
     * The first constructor always sets 1; the second takes any code, and every code other than 0
     * and 1 falls to the default branch.
     */
    public final int action;
    public final Object host;
    public final Object source;
    public final Object extra;
    public final Object value;

    /**
     * The extra slot is a one-element flag saying whether the text was being edited, and value is
     * the text before editing.
     */
    public DialogActionListener(SocialAskActivity host, EditText source, boolean[] extra, String value) {
      this.action = 1;
      this.host = host;
      this.source = source;
      this.extra = extra;
      this.value = value;
    }

    public DialogActionListener(Object host, PrefStore source, Object value, Object extra, int action) {
      this.action = action;
      this.host = host;
      this.source = source;
      this.value = value;
      this.extra = extra;
    }

    @Override
    public void onClick(View v) {
      switch (action) {
        case 0: {
          SocialActivity activity = (SocialActivity) host;
          PrefStore store = (PrefStore) source;
          String key = (String) value;
          String setting = (String) extra;
          store.saveSetting(key, setting);
          LinkService.reconnect(activity);
          activity.refresh();
          return;
        }
        case 1: {
          SocialAskActivity activity = (SocialAskActivity) host;
          EditText input = (EditText) source;
          boolean[] editing = (boolean[]) extra;
          String original = (String) value;
          // Without an input field the request is approved unchanged.
          if (input != null) {
            if (editing[0]) {
              String edited = input.getText().toString().trim();
              // An empty edit blocks approval: the click returns without responding or closing the
              // screen.
              if (edited.isEmpty()) {
                return;
              }
              // Store the edited text in the saved request before allowing it.
              if (!edited.equals(original)) {
                String requestId = activity.requestId;
                PrefStore store = new PrefStore(activity);
                JSONObject request = store.getRequest(requestId);
                if (request != null) {
                  JSONObject payload = request.optJSONObject("payload");
                  if (payload != null) {
                    try {
                      // The old text is read before the payload changes so that UI steps still
                      // showing it can be found below.
                      String previous = ApiClient.payloadText(payload);
                      // The edit goes to caption only when the payload has a caption and no text
                      // field; otherwise text is written, and added if it was absent.
                      if (!payload.has("text") && payload.has("caption")) {
                        payload.put("caption", edited);
                      } else {
                        payload.put("text", edited);
                      }
                      JSONObject ui = payload.optJSONObject("ui");
                      JSONArray steps;
                      if (ui == null) {
                        steps = null;
                      } else {
                        steps = ui.optJSONArray("steps");
                      }
                      if (steps != null) {
                        for (int i = 0; i < steps.length(); i++) {
                          JSONObject step = steps.optJSONObject(i);
                          // Only steps whose text equals the old text are rewritten; for example,
                          // a step showing the old "Hi" becomes "Hello", and other steps stay as
                          // they are.
                          if (step != null && previous.equals(step.optString("text"))) {
                            step.put("text", edited);
                          }
                        }
                      }
                      // Any JSON or storage error is swallowed, so approval still goes ahead even
                      // if the edit was not saved.
                      request.put("edited", true);
                      store.saveRequest(request);
                    } catch (Exception ignored) {
                    }
                  }
                }
              }
            }
          }
          // Reached for unedited, unchanged and edited requests alike; the screen closes right
          // after responding.
          RequestResponder.respond(activity, activity.requestId, "v3_allow");
          activity.finish();
          return;
        }
        default: {
          String[] choice = (String[]) host;
          PrefStore store = (PrefStore) source;
          Runnable refresh = (Runnable) value;
          PhoneSettingsActivity activity = (PhoneSettingsActivity) extra;
          // choice[0] holds the selected value, and choice[1] is passed to the confirmation
          // dialog.
          if ("off".equals(choice[0])) {
            // Switching off needs no confirmation: the permission is stored, the screen is redrawn
            // and the link reconnects at once.
            store.setPermission("delete", "off");
            refresh.run();
            LinkService.reconnect(activity);
          } else {
            ConfirmDialog.show(activity, choice[1], new PermissionConfirmAction(store, choice, activity, refresh));
          }
          return;
        }
      }
    }
  }
