/*
 * Builds the code-made screens and talks to the panel over HTTP. The view helpers turn dp into
 * pixels through the display density, and larger pieces such as createButton and createSessionRow
 * are built from the small ones. For a panel call, open prepares an HttpURLConnection, uploadFile
 * or postJson writes the body, and read turns the status and body into a Resolved. An IOException
 * anywhere on that path becomes a Resolved with status 0 and the exception's message.
 */
package agent.service;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitara.ai.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.function.LongConsumer;

import org.json.JSONObject;

/** View factories for the code-built screens, and the HTTP calls to the panel. */
public abstract class ApiClient {

    // ------------------------------------------------------------------ views

    public static void showToast(Context context, String text) {
      // Toast needs a thread with a Looper, so call this from the UI thread.
      Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static int dp(Context context, float value) {
      // Multiplies by the screen density and rounds to the nearest pixel, e.g. 14dp at density
      // 2.75 is 38.5, which rounds to 39px.
      return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    public static LinearLayout createColumn(Context context, int paddingDp) {
      LinearLayout column = new LinearLayout(context);
      column.setOrientation(LinearLayout.VERTICAL);
      // The same padding goes on all four sides; 0 gives none.
      int p = dp(context, paddingDp);
      column.setPadding(p, p, p, p);
      return column;
    }

    public static LinearLayout createRow(Context context) {
      LinearLayout row = new LinearLayout(context);
      row.setOrientation(LinearLayout.HORIZONTAL);
      // Centring children vertically lines up icons and text of different heights.
      row.setGravity(Gravity.CENTER_VERTICAL);
      return row;
    }

    /** Weight 0 is regular, 1 medium and 2 bold. */
    public static TextView createText(Context context, String text, float sp, int colorRes, int weight) {
      TextView view = new TextView(context);
      view.setText(text);
      view.setTextSize(sp);
      // colorRes must be a color resource id, not a color value, because it is looked up through
      // getColor.
      view.setTextColor(context.getColor(colorRes));
      view.setTypeface(loadTypeface(context, weight));
      return view;
    }

    public static Typeface loadTypeface(Context context, int weight) {
      // Any weight other than 1 or 2, including negative values, falls through to the regular
      // face.
      if (weight == 2) {
        return Typeface.DEFAULT_BOLD;
      }
      return weight == 1 ? Typeface.create("sans-serif-medium", Typeface.NORMAL) : Typeface.DEFAULT;
    }

    public static ImageView createImageView(Context context, int drawableRes, int colorRes, int sizeDp) {
      ImageView view = new ImageView(context);
      view.setImageResource(drawableRes);
      // A single-color tint list recolors the drawable the same way in every state.
      view.setImageTintList(ColorStateList.valueOf(context.getColor(colorRes)));
      view.setLayoutParams(new LinearLayout.LayoutParams(dp(context, sizeDp), dp(context, sizeDp)));
      return view;
    }

    /** An icon centred on a soft rounded tile of sizeDp. */
    public static View createIcon(Context context, int drawableRes, int colorRes, int sizeDp) {
      FrameLayout tile = new FrameLayout(context);
      // A stroke of 0 draws no border, and the corner radius is 14dp.
      tile.setBackground(createRoundedDrawable(context, context.getColor(R.color.mas_accent_soft), 0, 14));
      // The icon is half the tile; sizeDp / 2f keeps any fraction. The FrameLayout params added
      // below replace the image's own integer-halved size, so for sizeDp 45 the icon is 22.5dp,
      // not 22dp.
      int icon = dp(context, sizeDp / 2f);
      tile.addView(createImageView(context, drawableRes, colorRes, sizeDp / 2),
          new FrameLayout.LayoutParams(icon, icon, Gravity.CENTER));
      tile.setLayoutParams(new LinearLayout.LayoutParams(dp(context, sizeDp), dp(context, sizeDp)));
      return tile;
    }

    /** Style 0 is the filled accent button, any other the plain one. */
    public static LinearLayout createButton(Context context, String label, int iconRes, int style) {
      LinearLayout button = createRow(context);
      button.setGravity(Gravity.CENTER);
      button.setPadding(dp(context, 14), dp(context, 12), dp(context, 14), dp(context, 12));
      // Style 0 gets white text and icon on the accent fill. Any other style gets the text color
      // on surface_2 with a line-colored border.
      int textColor = style == 0 ? R.color.white : R.color.mas_text;
      setBackgroundStyle(button, 14, context.getColor(style == 0 ? R.color.mas_accent : R.color.mas_surface_2),
          style == 0 ? 0 : context.getColor(R.color.mas_line));
      // The icon takes the same tint as the label, so both follow the style.
      button.addView(createImageView(context, iconRes, textColor, 18));
      TextView text = createText(context, label, 14, textColor, 1);
      text.setPadding(dp(context, 8), 0, dp(context, 8), 0);
      button.addView(text);
      // The row is not a Button, so the label doubles as its accessibility description.
      button.setContentDescription(label);
      // Makes the row react to touches; the caller attaches the listener.
      button.setClickable(true);
      return button;
    }

    public static GradientDrawable createRoundedDrawable(Context context, int fill, int stroke, int radiusDp) {
      GradientDrawable drawable = new GradientDrawable();
      drawable.setColor(fill);
      // Color 0 means "no border" here, and any other color draws a 1dp stroke.
      if (stroke != 0) {
        drawable.setStroke(dp(context, 1), stroke);
      }
      drawable.setCornerRadius(dp(context, radiusDp));
      return drawable;
    }

    public static void setBackgroundStyle(View view, int radiusDp, int fill, int stroke) {
      // The argument order here is radius, fill, stroke, whereas createRoundedDrawable takes fill,
      // stroke, radius.
      view.setBackground(createRoundedDrawable(view.getContext(), fill, stroke, radiusDp));
    }

    public static LinearLayout.LayoutParams createParams(Context context, int topMarginDp) {
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // The view fills the width, wraps its height and sits topMarginDp below the previous
      // sibling.
      params.topMargin = dp(context, topMarginDp);
      return params;
    }

    /** Shares the row's free width with its siblings. */
    public static LinearLayout.LayoutParams createMarginLayoutParams() {
      // Width 0 with weight 1 gives the view all the space left after its fixed-size siblings.
      return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
    }

    public static LinearLayout createSessionRow(Context context, int iconRes, int colorRes, String title,
                                                String subtitle, View badge) {
      LinearLayout row = createRow(context);
      row.setPadding(dp(context, 10), dp(context, 10), dp(context, 10), dp(context, 10));
      row.addView(createImageView(context, iconRes, colorRes, 22));
      LinearLayout texts = createColumn(context, 0);
      // Horizontal padding keeps the texts 12dp away from the icon and the badge.
      texts.setPadding(dp(context, 12), 0, dp(context, 12), 0);
      texts.addView(createText(context, title, 14, R.color.mas_text, 1));
      TextView sub = createText(context, subtitle, 12, R.color.mas_muted, 0);
      setEllipsizeEnd(sub);
      // A long subtitle is cut with an ellipsis after two lines.
      sub.setMaxLines(2);
      texts.addView(sub);
      // The weighted text column pushes the badge to the row's right edge.
      row.addView(texts, createMarginLayoutParams());
      // The badge keeps its own params and must not already have a parent, otherwise addView
      // throws.
      row.addView(badge);
      return row;
    }

    public static void setButtonEnabled(View button, boolean enabled) {
      button.setEnabled(enabled);
      // A disabled view drops to 45% opacity so its state can be seen; enabling restores full
      // opacity.
      button.setAlpha(enabled ? 1f : 0.45f);
    }

    public static void setEllipsizeEnd(TextView view) {
      view.setEllipsize(TextUtils.TruncateAt.END);
    }

    /** Keeps the view's bottom clear of the navigation bar. */
    public static void applyInsets(Activity activity, View view) {
      // The original bottom padding is captured once, so repeated inset passes do not pile up. For
      // example, 16px plus a 48px bar gives 64, and a later 0 inset gives 16 again.
      int bottom = view.getPaddingBottom();
      view.setOnApplyWindowInsetsListener((v, insets) -> {
        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(),
            bottom + insets.getSystemWindowInsetBottom());
        // The insets are returned unconsumed so that other views still receive them.
        return insets;
      });
      // Asks for a fresh inset pass so the listener runs even if the first pass already happened.
      activity.getWindow().getDecorView().requestApplyInsets();
    }

    // ------------------------------------------------------------------ panel

    /** Posts the stream's bytes; the file's type and name travel in headers. */
    public static Resolved uploadFile(String path, String base, InputStream in, long size, String mime,
                                      String name, Map<String, String> headers, LongConsumer progress) {
      try {
        // The 120-second limit applies separately to connecting and to each read.
        HttpURLConnection c = open(base + path, 120000, mime);
        // Form-encoding keeps the header ASCII, e.g. "my file.pdf" becomes "my+file.pdf".
        c.setRequestProperty("X-File-Name", URLEncoder.encode(name, "UTF-8"));
        if (headers != null) {
          // These are set afterwards, so a map entry for X-File-Name or Content-Type replaces the
          // value set above.
          headers.forEach(c::setRequestProperty);
        }
        // An unknown size (-1) leaves the body to be buffered and measured by the connection.
        if (size >= 0) {
          // In fixed-length mode the body is sent without buffering, and the stream must yield
          // exactly size bytes.
          c.setFixedLengthStreamingMode(size);
        }
        try (OutputStream out = c.getOutputStream()) {
          // progress receives the running total after each 64 KiB chunk, e.g. 65536, 131072,
          // 153600 for a 150 KiB stream. It must not be null and runs on the uploading thread.
          byte[] buffer = new byte[64 * 1024];
          long sent = 0;
          // The loop ends when read returns -1. The caller's stream is not closed here.
          for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
            sent += n;
            progress.accept(sent);
          }
        }
        return read(c);
      } catch (IOException e) {
        // A read failure in the caller's stream or a malformed URL also lands here. A null message
        // makes errorMessage fall back to the status-0 text.
        return new Resolved(0, null, e.getMessage());
      }
    }

    public static Resolved postJson(int timeoutMs, String path, String base, JSONObject body) {
      try {
        HttpURLConnection c = open(base + path, timeoutMs, "application/json; charset=utf-8");
        // The string is encoded before the length is set, so the length counts bytes, not
        // characters; Persian letters take two bytes each.
        byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
        c.setFixedLengthStreamingMode(data.length);
        try (OutputStream out = c.getOutputStream()) {
          out.write(data);
        }
        return read(c);
      } catch (IOException e) {
        return new Resolved(0, null, e.getMessage());
      }
    }

    private static HttpURLConnection open(String url, int timeoutMs, String type) throws IOException {
      // An empty or schemeless base makes URL throw MalformedURLException, which callers turn into
      // status 0.
      HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
      c.setConnectTimeout(timeoutMs);
      c.setReadTimeout(timeoutMs);
      // Asking for output makes HttpURLConnection send a POST, so every panel call here posts a
      // body.
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", type);
      return c;
    }

    /** The body is parsed as JSON; an error status takes the body's "error" text, if any. */
    private static Resolved read(HttpURLConnection c) throws IOException {
      // getResponseCode sends the request if needed and blocks until the status arrives.
      int status = c.getResponseCode();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      // For 4xx and 5xx the body is on the error stream, which can be null and is then skipped.
      try (InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream()) {
        if (in != null) {
          in.transferTo(body);
        }
      } finally {
        // Disconnecting in finally releases the connection even when reading fails.
        c.disconnect();
      }
      JSONObject payload;
      try {
        // An empty body, a non-JSON body or a top-level JSON array all leave payload null.
        payload = new JSONObject(body.toString("UTF-8"));
      } catch (Exception e) {
        payload = null;
      }
      // A 2xx never carries an error even if the body has one. Otherwise, 404 with {"error":"x"}
      // gives "x", while 500 with HTML gives null, so errorMessage then uses the status.
      String error = status >= 200 && status < 300 ? null
          : payload == null ? null : payload.optString("error", null);
      return new Resolved(status, payload, error);
    }

    // ------------------------------------------------------------------ kinds and requests

    /** A request's text, else its caption. */
    public static String payloadText(JSONObject payload) {
      // The caption is used only when the "text" key is absent; an empty text still wins. With
      // neither key the result is "".
      return payload.has("text") ? payload.optString("text") : payload.optString("caption");
    }

    /** The presets, and the kinds the code names that no preset has. */
    public static SessionInfo[] loadKinds() {
      SessionInfo[] presets = PermissionKinds.presets;
      // copyOf makes a new array one slot longer and leaves the presets untouched; the extra last
      // slot is filled next.
      SessionInfo[] kinds = java.util.Arrays.copyOf(presets, presets.length + 1);
      // The levels are off, ask and full, so "off" applies until a level is saved.
      kinds[presets.length] = new SessionInfo("خطرناک", "delete.files.delete", R.drawable.ic_triangle_alert,
          "پاک کردن فایل‌ها", "فقط در پوشه‌هایی که انتخاب می‌کنی.", "off,ask,full");
      return kinds;
    }

    public static String normalizeKind(String kind) {
      // null becomes "", and " Files " becomes "files". Locale.ROOT avoids locale-specific case
      // rules such as Turkish dotted i.
      return kind == null ? "" : kind.trim().toLowerCase(Locale.ROOT);
    }
  }
