/*
 * A started service whose every start runs link on a new thread; the settings handlers also call
 * reconnect after each change. link builds one body from every stored "setting.", "perm." and
 * "scope." value, posts it, then stores each returned request and opens SocialAskActivity for it.
 */
package com.mitara.ai;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import agent.service.ApiClient;
import agent.service.PrefStore;
import agent.service.Resolved;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The link to the panel: each connect sends the phone's state and takes the pending requests. */
public final class LinkService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        reconnect(this);
        // START_STICKY has the system restart the service after it is killed, which links again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Connects again, off the main thread, so the panel sees the current settings. */
    public static void reconnect(Context context) {
        Context app = context.getApplicationContext();
        // Network calls must stay off the main thread. The application context lets the thread
        // outlive the calling activity.
        new Thread(() -> link(app)).start();
    }

    /** Sends settings, permission levels and scopes; stores each pending request and asks about it. */
    public static void link(Context context) {
        PrefStore prefs = new PrefStore(context);
        // Without a base URL there is nowhere to post, so nothing is sent.
        if (!prefs.isConnected()) return;
        try {
            JSONObject body = new JSONObject().put("setting", new JSONObject())
                .put("perm", new JSONObject()).put("scope", new JSONObject());
            for (Map.Entry<String, ?> e : prefs.sharedPreferences.getAll().entrySet()) {
                // The key splits at its first dot only, so "scope.files.read" gives group "scope"
                // and name "files.read". "base", "lastSession" and "request." keys match no group
                // and are skipped.
                String[] key = e.getKey().split("\\.", 2);
                JSONObject group = body.optJSONObject(key[0]);
                if (group != null && key.length == 2) {
                    // Scopes are parsed back into arrays, and other values go as stored. One
                    // corrupt scope throws JSONException and cancels the whole link.
                    group.put(key[1], key[0].equals("scope") ? new JSONArray((String) e.getValue()) : e.getValue());
                }
            }
            Resolved resolved = ApiClient.postJson(15000, "/api/device/link", prefs.getBaseUrl(), body);
            if (!resolved.isSuccess()) {
                Log.w("NOVA", "link: " + resolved.errorMessage());
                return;
            }
            JSONArray requests = ((JSONObject) resolved.payload).optJSONArray("requests");
            for (int i = 0; requests != null && i < requests.length(); i++) {
                JSONObject request = requests.getJSONObject(i);
                // The request is saved before the screen opens so that SocialAskActivity can load
                // it by id.
                prefs.saveRequest(request);
                context.startActivity(new Intent(context, SocialAskActivity.class)
                    .putExtra("id", request.optString("id"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (JSONException e) {
            Log.w("NOVA", "link: " + e);
        }
    }
}
