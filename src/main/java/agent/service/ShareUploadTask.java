/*
 * Background job that uploads each attachment in order, collects the file reference each upload
 * returns, and then posts a share request. That request carries the text, the references, the
 * recipient, the force flag and the device model. Every UI change goes through runOnUiThread as a
 * ShareTaskRunnable or an UploadResultTask. The first attachment that is too large, unreadable or
 * rejected ends the job with an error message, and the share request is not posted.
 */
package agent.service;

import android.net.Uri;
import android.os.Build;

import com.mitara.ai.RequestActivity;
import com.mitara.ai.ShareActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/** Uploads staged share attachments to /api/device/inbox and finalizes the share. */
public final class ShareUploadTask implements Runnable {
    public final ShareActivity activity;
    public final String token;
    public final String to;
    public final String text;
    public final boolean force;
    public final PrefStore prefs;

    public ShareUploadTask(
        ShareActivity activity,
        String token,
        String to,
        String text,
        boolean force,
        PrefStore prefs) {
      this.activity = activity;
      this.token = token;
      this.to = to;
      this.text = text;
      this.force = force;
      this.prefs = prefs;
    }

    @Override
    public void run() {
      JSONArray refs = new JSONArray();
      for (int i = 0; i < activity.attachments.size(); i++) {
        Uri uri = activity.attachments.get(i);
        // For file URIs the name and size come from the local file; other schemes ask
        // RequestActivity, and meta[1] must parse as a long.
        String[] meta =
            "file".equals(uri.getScheme())
                ? new String[] {new File(uri.getPath()).getName(), String.valueOf(new File(uri.getPath()).length())}
                : RequestActivity.getFileNameAndSize(activity, uri);
        long size = Long.parseLong(meta[1]);
        // The limit is 60 MiB, or 62,914,560 bytes: a file of exactly that size passes, and one
        // byte more stops the whole job.
        if (size > 60L * 1024 * 1024) {
          activity.runOnUiThread(
              new ShareTaskRunnable(
                  activity,
                  "\u00ab" + meta[0]
                      + "\u00bb \u0628\u06cc\u0634 \u0627\u0632 \u06f6\u06f0 \u0645\u06af\u0627\u0628\u0627\u06cc\u062a \u0627\u0633\u062a.",
                  1));
          return;
        }
        // try-with-resources closes the stream after each upload, whether it succeeds or fails;
        // errors while opening land in the same catch as upload errors.
        try (InputStream in =
            "file".equals(uri.getScheme())
                ? new FileInputStream(uri.getPath())
                : activity.getContentResolver().openInputStream(uri)) {
          // Progress uses a one-based position, so the first attachment reports as 1.
          int index = i + 1;
          Resolved resolved =
              ApiClient.uploadFile(
                  "/api/device/inbox", token, in, size, activity.resolveMimeType(uri), meta[0], null,
                  new ShareProgressCallback(activity, index, size));
          if (!resolved.isSuccess()) {
            activity.runOnUiThread(new ShareTaskRunnable(activity, resolved.errorMessage(), 1));
            return;
          }
          // Only the file field of the response is kept as the reference.
          refs.put(((JSONObject) resolved.payload).optString("file"));
        } catch (Exception err) {
          activity.runOnUiThread(
              new ShareTaskRunnable(
                  activity,
                  "\u062e\u0648\u0627\u0646\u062f\u0646 \u00ab" + meta[0] + "\u00bb \u0646\u0634\u062f.",
                  1));
          return;
        }
      }

      // Reached only after every attachment has uploaded; the UI gets a mode-0 task with the
      // recipient before the request is posted.
      activity.runOnUiThread(new ShareTaskRunnable(activity, to, 0));
      Resolved response;
      try {
        JSONObject body = new JSONObject();
        body.put("text", text);
        body.put("files", refs);
        // A null recipient is sent as an empty string.
        body.put("to", to == null ? "" : to);
        body.put("force", force);
        body.put("from", Build.MODEL);
        response = ApiClient.postJson(60000, "/api/device/share", token, body);
      } catch (Exception err) {
        // Any failure while building or posting becomes a Resolved made from 0, null and the
        // exception message, so the result task always runs.
        response = new Resolved(0, null, err.getMessage());
      }

      // The result task gets the recipient, the text and the references along with the response.
      activity.runOnUiThread(new UploadResultTask(activity, response, prefs, to, text, refs));
    }
  }
