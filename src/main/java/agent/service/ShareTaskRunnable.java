package agent.service;

import android.widget.LinearLayout;

import com.mitara.ai.R;
import com.mitara.ai.ShareActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Action 0 shows the sending status for a session, 1 shows an error and ends the send, and any
 * other value loads the panel's sessions (off the main thread; value is the panel address) and
 * lists them on the UI thread.
 */
public final class ShareTaskRunnable implements Runnable {
    public final ShareActivity activity;
    public final String value;
    public final int action;

    public ShareTaskRunnable(ShareActivity activity, String value, int action) {
      this.activity = activity;
      this.value = value;
      this.action = action;
    }

    @Override
    public void run() {
      switch (action) {
        case 0:
          activity.showStatus(value == null || value.isEmpty()
              ? "در حال فرستادن به صندوق پنل…" : "در حال فرستادن به «" + value + "»…", false);
          return;
        case 1:
          activity.sending = false;
          ApiClient.setButtonEnabled(activity.sendButton, true);
          activity.showStatus(value, true);
          return;
        default: {
          Resolved resolved = ApiClient.postJson(15000, "/api/device/sessions", value, new JSONObject());
          activity.runOnUiThread(() -> listSessions(resolved));
          return;
        }
      }
    }

    /** The "panel inbox only" row (empty name) comes first, then the panel's sessions. */
    public void listSessions(Resolved resolved) {
      LinearLayout list = activity.sessionList;
      list.removeAllViews();
      list.addView(createRow(activity, new JSONObject()));
      if (!resolved.isSuccess()) {
        list.addView(ApiClient.createText(activity, resolved.errorMessage(), 12.5f, R.color.mas_bad, 0));
        return;
      }
      JSONArray sessions = ((JSONObject) resolved.payload).optJSONArray("sessions");
      for (int i = 0; sessions != null && i < sessions.length(); i++) {
        list.addView(createRow(activity, sessions.optJSONObject(i)));
      }
    }

    public static LinearLayout createRow(ShareActivity activity, JSONObject session) {
      String name = session.optString("name");
      String subtitle = name.isEmpty() ? "فقط در صندوق پنل می‌ماند"
          : session.optBoolean("busy") ? "مشغول کار است" : session.optString("status");
      return activity.createSessionItem(R.color.mas_accent_text, name, subtitle, session);
    }
  }
