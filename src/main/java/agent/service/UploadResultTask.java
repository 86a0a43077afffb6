/*
 * Runs on the UI thread with the upload's Resolved. On success the target is saved under
 * "lastSession" before the sheet closes. On any failure the send button is enabled again before
 * either the busy question or the error text is shown, so the user can retry.
 */
package agent.service;

import com.mitara.ai.ShareActivity;

import dialog.DialogBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ends a send on the UI thread: success remembers the session and closes the sheet, a busy session
 * asks whether to send anyway, and any other answer is shown as an error.
 */
public final class UploadResultTask implements Runnable {
    public final ShareActivity activity;
    public final Resolved response;
    public final PrefStore prefs;
    public final String to;
    public final String text;
    public final JSONArray refs;

    public UploadResultTask(ShareActivity activity, Resolved response, PrefStore prefs, String to, String text,
                            JSONArray refs) {
      this.activity = activity;
      this.response = response;
      this.prefs = prefs;
      this.to = to;
      this.text = text;
      this.refs = refs;
    }

    @Override
    public void run() {
      if (response.isSuccess()) {
        // A null target, meaning the panel inbox only, is saved as "". PrefStore has no setter for
        // this key, so it is written directly.
        prefs.sharedPreferences.edit().putString("lastSession", to == null ? "" : to).apply();
        // With two references the text reports 2 attachments; with none it ends at the plain
        // sentence.
        activity.showStatus("فرستاده شد" + (refs.length() > 0 ? " با " + refs.length() + " پیوست." : "."), false);
        activity.finish();
        return;
      }
      // Cleared before both failure branches so another send can start.
      activity.sending = false;
      ApiClient.setButtonEnabled(activity.sendButton, true);
      // "busy" is checked only on failure; a payload that is not a JSONObject skips the dialog.
      if (response.payload instanceof JSONObject && ((JSONObject) response.payload).optBoolean("busy")) {
        DialogBuilder builder = new DialogBuilder(activity);
        builder.params.title = "این سشن الان مشغول است. باز هم بفرستم؟";
        builder.params.positiveText = "بفرست";
        builder.params.positiveListener = new ShareDialogClickListener(0, activity);
        builder.params.negativeText = "انصراف";
        builder.create().show();
        return;
      }
      // errorMessage prefers the panel's error text and otherwise falls back to a message based on
      // the status.
      activity.showStatus(response.errorMessage(), true);
    }
  }
