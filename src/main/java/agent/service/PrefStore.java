/*
 * Wraps one private SharedPreferences file named "mas". Each setter writes with apply, which
 * updates memory at once and disk in the background, so a later read in the same process sees the
 * value. Scopes and requests are kept as JSON text and parsed again on each read.
 */
package agent.service;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's stored state. Keys are grouped by prefix: "setting.", "perm." and "scope." are sent to
 * the panel on each link, "request." holds the panel's requests by id.
 */
public final class PrefStore {
    public final SharedPreferences sharedPreferences;

    public PrefStore(Context context) {
      sharedPreferences = context.getSharedPreferences("mas", Context.MODE_PRIVATE);
    }

    public boolean isConnected() {
      // "Connected" only means a non-empty base URL is stored; nothing is checked over the
      // network.
      return !getBaseUrl().isEmpty();
    }

    public String getBaseUrl() {
      return sharedPreferences.getString("base", "");
    }

    public void setBaseUrl(String base) {
      sharedPreferences.edit().putString("base", base).apply();
    }

    public String getSetting(String key, String fallback) {
      return sharedPreferences.getString("setting." + key, fallback);
    }

    public void saveSetting(String key, String value) {
      sharedPreferences.edit().putString("setting." + key, value).apply();
    }

    public String getPermission(String kind, String fallback) {
      return sharedPreferences.getString("perm." + kind, fallback);
    }

    public void setPermission(String kind, String level) {
      sharedPreferences.edit().putString("perm." + kind, level).apply();
    }

    public JSONArray getScope(String key) {
      try {
        // A missing scope reads as "[]", and corrupt text also yields an empty array, so callers
        // never get null.
        return new JSONArray(sharedPreferences.getString("scope." + key, "[]"));
      } catch (JSONException e) {
        return new JSONArray();
      }
    }

    public void setScope(String key, JSONArray scope) {
      sharedPreferences.edit().putString("scope." + key, scope.toString()).apply();
    }

    public JSONObject getRequest(String id) {
      try {
        // A missing id reads "", which fails to parse, so both a missing and a corrupt request
        // return null.
        return new JSONObject(sharedPreferences.getString("request." + id, ""));
      } catch (JSONException e) {
        return null;
      }
    }

    public void saveRequest(JSONObject request) {
      // The request is keyed by its "id", so the same id overwrites the earlier copy. Requests
      // without an id all share the key "request.".
      sharedPreferences.edit().putString("request." + request.optString("id"), request.toString()).apply();
    }
  }
