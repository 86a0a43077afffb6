/*
 * Posts the user's answer to a stored request to the panel's respond endpoint on a new thread.
 * Failures are only logged under the tag NOVA, and the caller gets no result back.
 */
package agent.service;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RequestResponder {

    /** Sends the answer with the stored, possibly edited, request to the panel, off the main thread. */
    public static void respond(Context context, String requestId, String answer) {
      PrefStore prefs = new PrefStore(context);
      new Thread(() -> {
        try {
          JSONObject body = new JSONObject()
              .put("id", requestId)
              .put("answer", answer)
              .put("request", prefs.getRequest(requestId));
          // An empty base URL fails as malformed and is logged as status 0.
          Resolved resolved = ApiClient.postJson(15000, "/api/device/respond", prefs.getBaseUrl(), body);
          if (!resolved.isSuccess()) {
            Log.w("NOVA", "respond " + requestId + ": " + resolved.errorMessage());
          }
        } catch (JSONException e) {
          Log.w("NOVA", "respond " + requestId + ": " + e);
        }
      }).start();
    }
  }
