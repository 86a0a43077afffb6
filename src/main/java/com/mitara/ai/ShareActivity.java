/*
 * Shows a bottom sheet that takes content shared from other apps (text, one or many streams, or
 * paths under a "files" extra) and sends it, with a typed message, to a chosen session on the
 * panel. onCreate checks the stored connection, builds the views, feeds the launching intent
 * through handleIntent, and starts ShareTaskRunnable on a background thread. onNewIntent and
 * onActivityResult add to the same attachments list. In this class every addition to that list is
 * checked by isShareableUri, either before it is added or in a filter pass afterwards, and
 * refreshPreviews redraws the thumbnail row after each change. The public fields and the view
 * factories at the end are used by the click listeners and tasks that are handed this activity.
 */
package com.mitara.ai;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ui.BaseActivity;

import agent.service.ShareActionClickListener;
import agent.service.ShareUploadTask;
import agent.service.ApiClient;
import agent.service.PrefStore;
import agent.service.MultiClickListener;
import agent.service.ShareTaskRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * اشتراک‌گذاری به داخل Mas (Share Target).
 */
public final class ShareActivity extends BaseActivity {

    public static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
    }

    /**
     * Side length, in dp, of each square preview tile built in refreshPreviews.
     */
    private static final int    PREVIEW_DP    = 84;

    /**
     * Pending attachments in arrival order; nothing here clears the list, so repeated share
     * intents and picker results accumulate, and refreshPreviews renders one tile per entry.
     */
    public final ArrayList<Uri> attachments = new ArrayList<>();
    public LinearLayout sheet, previewRow, sessionList, sendButton;
    public HorizontalScrollView previewScroll;
    public EditText messageInput;
    public TextView statusText;
    /**
     * Session id read from the preference key lastSession, defaulting to empty; createSessionItem
     * marks the row whose title equals it.
     */
    public String   lastSessionId;
    /**
     * Raised by sendMessage just before the upload thread starts.
     */
    public boolean  sending;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Without a stored connection nothing can be sent, so the user is sent to MainActivity and
        // this activity finishes before any view is built; the return keeps the rest of onCreate
        // from touching views that do not exist.
        super.onCreate(savedInstanceState);
        PrefStore prefs = new PrefStore(this);
        if (!prefs.isConnected()) {
            ApiClient.showToast(this, "اول Mas را باز کن و به پنل وصل شو.");
            startActivity(new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            finish();
            return;
        }
        lastSessionId = prefs.sharedPreferences.getString("lastSession", "");
        // buildContent must run before handleIntent, which writes into messageInput and calls
        // refreshPreviews on previewRow and previewScroll; swapping them would dereference null
        // fields.
        buildContent();
        handleIntent(getIntent());
        String base = new PrefStore(this).getBaseUrl();
        // ShareTaskRunnable runs with argument 2 on its own thread so its work stays off the main
        // thread; the base URL comes from a fresh PrefStore.
        new Thread(new ShareTaskRunnable(this, base, 2)).start();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // A share that arrives while this activity is alive goes through the same path, adding to
        // the existing attachments and appending to the typed text instead of replacing them.
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    // \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500 \u0648\u0631\u0648\u062f\u06cc \u0627\u0634\u062a\u0631\u0627\u06a9 (text/image/file/multiple) \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500

    public final void handleIntent(Intent intent) {
        // An intent with any other action, or none, contributes only the files extra below.
        String action = intent.getAction();
        String sharedText = null;
        if (Intent.ACTION_SEND.equals(action)) {
            Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (stream != null) attachments.add(stream);
            sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
            String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
            // The subject is prepended only when text exists and does not already contain it; e.g.
            // subject "Crash" and text "see log" become "Crash\nsee log", while a subject with no
            // text is dropped.
            if (subject != null && sharedText != null && !sharedText.contains(subject)) {
                sharedText = subject + "\n" + sharedText;
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            ArrayList<Uri> many = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (many != null) {
                for (Uri u : many) {
                    // The 12-item cap is checked per Uri, so with 10 already attached only the
                    // first 2 of a multi-share are kept; the rest are dropped without notice.
                    if (attachments.size() < 12) attachments.add(u);
                }
            }
            sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        }
        String[] localFiles = intent.getStringArrayExtra("files");
        if (localFiles != null) {
            for (String path : localFiles) {
                attachments.add(Uri.fromFile(new File(path)));
            }
        }
        // Reject file:// Uris that aren't canonically under our cacheDir/screens/,
        // content Uris from our own providers, and any other scheme.
        Iterator<Uri> inspectIt = attachments.iterator();
        // The pass covers the whole list, including entries kept from earlier intents, and shows
        // one toast per removed Uri; removal goes through the iterator so the loop does not throw
        // ConcurrentModificationException.
        while (inspectIt.hasNext()) {
            if (!isShareableUri(inspectIt.next())) {
                inspectIt.remove();
                ApiClient.showToast(this, "یک پیوست پذیرفته نشد.");
            }
        }
        // Shared text is appended after a newline when the field already holds text, so nothing
        // the user typed is lost.
        if (sharedText != null && !sharedText.isEmpty()) {
            String cur = messageInput.getText().toString();
            messageInput.setText(cur.isEmpty() ? sharedText : cur + "\n" + sharedText);
        }
        refreshPreviews();
    }

    /** نوع MIME یک Uri؛ اگر معلوم نباشد از پسوند فایل حدس زده می‌شود. */
    public final String resolveMimeType(Uri uri) {
        String mime = null;
        // Content Uris ask the ContentResolver; file Uris skip it, and any exception from the
        // resolver is swallowed so the extension fallback is used instead.
        try { if (!"file".equals(uri.getScheme())) mime = getContentResolver().getType(uri); }
        catch (Exception ignored) {}
        if (mime == null) {
            // String.valueOf turns a null last segment into the text "null", which matches no
            // extension and yields application/octet-stream; lowercasing makes "Shot.PNG" resolve
            // to image/png.
            String last = String.valueOf(uri.getLastPathSegment()).toLowerCase();
            if      (last.endsWith(".png"))  mime = "image/png";
            else if (last.endsWith(".jpg") || last.endsWith(".jpeg")) mime = "image/jpeg";
            else if (last.endsWith(".webp")) mime = "image/webp";
            else if (last.endsWith(".mp4"))  mime = "video/mp4";
            else                             mime = "application/octet-stream";
        }
        return mime;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode,
                                    @androidx.annotation.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 81 with RESULT_OK and non-null data are used; a cancelled
        // picker leaves the list unchanged.
        if (requestCode == 81 && resultCode == RESULT_OK && data != null) {
            android.content.ClipData cd = data.getClipData();
            // Multi-select results arrive in ClipData and are added one by one until the list
            // holds 12; a single pick arrives in getData and is added without that count check.
            // Each Uri must pass isShareableUri first, and rejected ones are skipped without a
            // toast.
            if (cd != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    if (attachments.size() >= 12) break;
                    Uri uri = data.getClipData().getItemAt(i).getUri();
                    if (isShareableUri(uri)) attachments.add(uri);
                }
            } else if (isShareableUri(data.getData())) {
                attachments.add(data.getData());
            }
            refreshPreviews();
        }
    }

    /** file:// only under cacheDir/screens/, content:// only from other apps. */
    public final boolean isShareableUri(Uri uri) {
        // Returning false for null lets callers pass getData() or picker items straight in.
        if (uri == null) {
            return false;
        }
        if ("file".equals(uri.getScheme())) {
            try {
                // getCanonicalPath resolves .. segments and symbolic links before the prefix test,
                // so a path like screens/../other is rejected; the appended separator keeps a
                // sibling such as screens2/ from matching. A null path or an IOException lands in
                // the catch and rejects the Uri.
                return new File(uri.getPath()).getCanonicalPath()
                    .startsWith(new File(getCacheDir(), "screens").getCanonicalPath() + File.separator);
            } catch (Exception e) {
                return false;
            }
        }
        if (!"content".equals(uri.getScheme())) {
            return false;
        }
        // Content Uris are accepted unless their authority starts with this app's package name,
        // which keeps out this app's own providers.
        return !String.valueOf(uri.getAuthority()).startsWith(getPackageName());
    }

    public final void sendMessage(boolean force) {
        // The text is trimmed, so whitespace alone counts as empty; sending needs either text or
        // at least one attachment.
        String text = messageInput.getText().toString().trim();
        if (text.isEmpty() && attachments.isEmpty()) {
            showStatus("یک متن بنویس یا چیزی پیوست کن.", true);
            return;
        }
        // The button is disabled before the thread starts so another tap cannot start a parallel
        // upload; the session id and text are captured now and handed to ShareUploadTask together
        // with force.
        sending = true;
        ApiClient.setButtonEnabled(sendButton, false);
        PrefStore prefs = new PrefStore(this);
        String base = prefs.getBaseUrl();
        String sessionId = lastSessionId;
        new Thread(new ShareUploadTask(this, base, sessionId, text, force, prefs)).start();
    }

    // \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500 \u0633\u0627\u062e\u062a \u0638\u0627\u0647\u0631 (\u067e\u0646\u062c\u0631\u0647 \u067e\u0627\u06cc\u06cc\u0646\u200c\u0686\u06cc\u0646\u200c\u0634\u0648\u0646\u062f\u0647) \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500

    private void buildContent() {
        // The full-screen root draws the scrim and carries listener code 0, so a tap outside the
        // sheet reaches it.
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(getColor(R.color.mas_scrim));
        root.setOnClickListener(new ShareActionClickListener(this, 0));

        ScrollView scroll = new ScrollView(this);
        sheet = ApiClient.createColumn(this, 20);
        // A clickable sheet consumes taps inside it, so they do not fall through to the root
        // listener.
        sheet.setClickable(true);
        GradientDrawable shBg = ApiClient.createRoundedDrawable
            (this, getColor(R.color.mas_surface), getColor(R.color.mas_line), 0);
        float shR = ApiClient.dp(this, 26);
        // Corner radii come as x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the top corners are rounded by 26dp and the sheet sits flush on the bottom edge.
        shBg.setCornerRadii(new float[]{shR, shR, shR, shR, 0, 0, 0, 0});
        sheet.setBackground(shBg);

        // A 40x4dp rounded bar centered above the header, drawn in the line color with a 14dp gap
        // below.
        View handle = new View(this);
        handle.setBackground(ApiClient.createRoundedDrawable
            (this, getColor(R.color.mas_line), 0, 99));
        LinearLayout.LayoutParams handleP = new LinearLayout.LayoutParams
            (ApiClient.dp(this, 40), ApiClient.dp(this, 4));
        handleP.gravity = Gravity.CENTER_HORIZONTAL;
        handleP.bottomMargin = ApiClient.dp(this, 14);
        sheet.addView(handle, handleP);

        LinearLayout head = ApiClient.createRow(this);
        head.addView(ApiClient.createIcon(this, R.drawable.ic_send, R.color.mas_accent_text, 46));
        LinearLayout headText = ApiClient.createColumn(this, 0);
        headText.addView(ApiClient.createText
            (this, "بفرست برای سشن", 18, R.color.mas_text, 2));
        headText.addView(ApiClient.createText
            (this, "به یکی از سشن‌هایت در پنل Mas، مثل پیامی که در پنل تایپ می‌کنی",
             12, R.color.mas_muted, 0), ApiClient.createParams(this, 3));
        ViewGroup.MarginLayoutParams headTextP = ApiClient.createMarginLayoutParams();
        headTextP.setMarginStart(ApiClient.dp(this, 12));
        head.addView(headText, headTextP);
        sheet.addView(head);

        previewRow = ApiClient.createRow(this);
        previewScroll = new HorizontalScrollView(this);
        previewScroll.setHorizontalScrollBarEnabled(false);
        previewScroll.addView(previewRow);
        sheet.addView(previewScroll, ApiClient.createParams(this, 16));

        LinearLayout actions = ApiClient.createRow(this);
        // The three action buttons share ShareActionClickListener and differ only in codes 1, 2
        // and 3; 8dp spacer views separate them.
        LinearLayout btnFile = createActionButton
            ("عکس / فایل", R.drawable.ic_paperclip, new ShareActionClickListener(this, 1));
        actions.addView(btnFile, ApiClient.createMarginLayoutParams());
        View gap = new View(this);
        gap.setLayoutParams(new LinearLayout.LayoutParams(
            ApiClient.dp(this, 8), ApiClient.dp(this, 1)));
        actions.addView(gap);
        LinearLayout btnClip = createActionButton
            ("کلیپ‌بورد", R.drawable.ic_copy, new ShareActionClickListener(this, 2));
        actions.addView(btnClip, ApiClient.createMarginLayoutParams());
        gap = new View(this);
        gap.setLayoutParams(new LinearLayout.LayoutParams(
            ApiClient.dp(this, 8), ApiClient.dp(this, 1)));
        actions.addView(gap);
        LinearLayout btnShot = createActionButton
            ("عکس صفحه", R.drawable.ic_screen_share, new ShareActionClickListener(this, 3));
        actions.addView(btnShot, ApiClient.createMarginLayoutParams());
        sheet.addView(actions, ApiClient.createParams(this, 12));

        messageInput = new EditText(this);
        messageInput.setHint("چه بگویم؟ (مثلاً: «این خطا را ببین و درستش کن»)");
        messageInput.setHintTextColor(getColor(R.color.mas_faint));
        messageInput.setTextColor(getColor(R.color.mas_text));
        messageInput.setTextSize(15);
        messageInput.setTypeface(ApiClient.loadTypeface(this, 0));
        messageInput.setMinLines(3);
        messageInput.setMaxLines(8);
        messageInput.setGravity(Gravity.TOP | Gravity.START);
        messageInput.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        // ANY_RTL lays the field out right-to-left as soon as it holds any strong RTL character,
        // which suits mixed Persian and Latin input.
        messageInput.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
        messageInput.setInputType(InputType.TYPE_CLASS_TEXT
            | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        messageInput.setPadding(ApiClient.dp(this, 14), ApiClient.dp(this, 12),
            ApiClient.dp(this, 14), ApiClient.dp(this, 12));
        {
            int bgFocus = getColor(R.color.mas_surface_2);
            int strokeFocus = getColor(R.color.mas_accent);
            android.graphics.drawable.StateListDrawable msgBg =
                new android.graphics.drawable.StateListDrawable();
            // StateListDrawable picks the first state set that matches, and the empty set matches
            // every state, so the focused entry must be added first or the accent stroke would
            // never show.
            msgBg.addState(new int[]{android.R.attr.state_focused},
                ApiClient.createRoundedDrawable(this, bgFocus, strokeFocus, 14));
            msgBg.addState(new int[]{},
                ApiClient.createRoundedDrawable(this, bgFocus, getColor(R.color.mas_line), 14));
            messageInput.setBackground(msgBg);
        }
        sheet.addView(messageInput, ApiClient.createParams(this, 12));

        TextView sessionsLabel = ApiClient.createText
            (this, "به کدام سشن؟", 13, R.color.mas_muted, 1);
        sessionsLabel.setPadding(ApiClient.dp(this, 4), 0,
            ApiClient.dp(this, 4), 0);
        sheet.addView(sessionsLabel, ApiClient.createParams(this, 18));
        // The session column starts with a single loading label as a placeholder.
        sessionList = ApiClient.createColumn(this, 0);
        TextView loadingSessions = ApiClient.createText
            (this, "فهرست سشن‌ها می‌آید…", 12.5f, R.color.mas_muted, 0);
        loadingSessions.setPadding(ApiClient.dp(this, 4), ApiClient.dp(this, 8),
            ApiClient.dp(this, 4), ApiClient.dp(this, 8));
        sessionList.addView(loadingSessions);
        sheet.addView(sessionList, ApiClient.createParams(this, 8));

        // Hidden until showStatus makes it visible; the initial text and color are replaced on
        // each call.
        statusText = ApiClient.createText(this, "", 13, R.color.mas_ok, 1);
        statusText.setVisibility(View.GONE);
        sheet.addView(statusText, ApiClient.createParams(this, 12));

        sendButton = ApiClient.createButton
            (this, "بفرست", R.drawable.ic_send, 0);
        sendButton.setOnClickListener(new ShareActionClickListener(this, 4));
        sheet.addView(sendButton, ApiClient.createParams(this, 14));

        scroll.addView(sheet);
        root.addView(scroll, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
        ApiClient.applyInsets(this, sheet);
        // The scroll view starts 400dp below its resting place and slides up to 0 over 260ms,
        // slowing toward the end on a decelerate curve with factor 2.
        scroll.setTranslationY(ApiClient.dp(this, 400));
        scroll.animate().translationY(0).setDuration(260)
            .setInterpolator(new android.view.animation.DecelerateInterpolator(2f)).start();
    }

    public final void refreshPreviews() {
        // Tiles are rebuilt from scratch on every call, so their order always matches attachments;
        // the row is hidden when the list is empty.
        previewRow.removeAllViews();
        previewScroll.setVisibility(attachments.isEmpty() ? View.GONE : View.VISIBLE);
        for (int i = 0; i < attachments.size(); i++) {
            final Uri uri = attachments.get(i);
            FrameLayout tile = new FrameLayout(this);
            tile.setBackground(ApiClient.createRoundedDrawable
                (this, getColor(R.color.mas_surface_2), getColor(R.color.mas_line), 14));
            // Clipping to the outline keeps a center-cropped image inside the 14dp rounded corners
            // of the background.
            tile.setClipToOutline(true);
            String mime = resolveMimeType(uri);
            Bitmap thumb = null;
            // Thumbnails are tried only for image and video types. File Uris are decoded at full
            // size by BitmapFactory, which returns null for data it cannot decode such as video;
            // content Uris use loadThumbnail at 240x240, which exists from API 29. On older
            // systems and on any failure, thumb stays null and the generic tile is shown.
            if (mime.startsWith("image/") || mime.startsWith("video/")) {
                try {
                    if ("file".equals(uri.getScheme())) {
                        thumb = BitmapFactory.decodeFile(uri.getPath());
                    } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        thumb = getContentResolver().loadThumbnail
                            (uri, new android.util.Size(240, 240), null);
                    }
                } catch (Exception ignored) { thumb = null; }
            }
            if (thumb != null) {
                ImageView img = new ImageView(this);
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                img.setImageBitmap(thumb);
                tile.addView(img, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                // برای فایل‌های غیر تصویری آیکون + نام فایل نمایش بده
                LinearLayout generic = ApiClient.createColumn(this, 8);
                generic.setGravity(Gravity.CENTER);
                generic.addView(ApiClient.createImageView
                    (this, R.drawable.ic_file, R.color.mas_accent_text, 22));
                // The label is the first element returned by RequestActivity.getFileNameAndSize,
                // held to two lines with an ellipsis.
                TextView fileName = ApiClient.createText
                    (this, RequestActivity.getFileNameAndSize(this, uri)[0], 10, R.color.mas_muted, 0);
                fileName.setMaxLines(2);
                ApiClient.setEllipsizeEnd(fileName);
                generic.addView(fileName, ApiClient.createParams(this, 4));
                tile.addView(generic, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            ImageView x = ApiClient.createImageView(this, R.drawable.ic_x, R.color.white, 14);
            FrameLayout xBtn = new FrameLayout(this);
            xBtn.setBackground(ApiClient.createRoundedDrawable
                (this, 0xAA000000, 0, 99));
            xBtn.addView(x, new FrameLayout.LayoutParams(
                ApiClient.dp(this, 14), ApiClient.dp(this, 14), Gravity.CENTER));
            xBtn.setContentDescription("برداشتن");
            // Each remove button holds the Uri itself with listener code 2, not its position in
            // the list.
            xBtn.setOnClickListener(new MultiClickListener(this, 2, uri));
            // A 24dp translucent black circle pinned to the top-start corner with 5dp margins,
            // holding a 14dp icon.
            FrameLayout.LayoutParams xp = new FrameLayout.LayoutParams
                (ApiClient.dp(this, 24), ApiClient.dp(this, 24),
                 Gravity.TOP | Gravity.START);
            xp.setMargins(ApiClient.dp(this, 5), ApiClient.dp(this, 5),
                ApiClient.dp(this, 5), ApiClient.dp(this, 5));
            tile.addView(xBtn, xp);

            // Each tile is PREVIEW_DP (84dp) square with an 8dp end margin before the next one.
            LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams
                (ApiClient.dp(this, PREVIEW_DP), ApiClient.dp(this, PREVIEW_DP));
            tp.setMarginEnd(ApiClient.dp(this, 8));
            previewRow.addView(tile, tp);
        }
    }

    /** نشان کوچک انتخاب: دایرهٔ پُر با تیک برای سشن جاری، حلقهٔ خالی برای بقیه */
    public final FrameLayout createSelectionBadge(boolean selected) {
        FrameLayout badge = new FrameLayout(this);
        // Unselected badges get fill 0, a transparent color, and a faint ring; selected ones are
        // filled with the accent and carry a 13dp check, all inside a 22x22dp frame.
        int fillColor = selected ? getColor(R.color.mas_accent) : 0;
        int strokeColor = selected ? getColor(R.color.mas_accent) : getColor(R.color.mas_faint);
        badge.setBackground(ApiClient.createRoundedDrawable
            (this, fillColor, strokeColor, 99));
        if (selected) {
            badge.addView(ApiClient.createImageView
                (this, R.drawable.ic_check, R.color.white, 13),
                new FrameLayout.LayoutParams(
                    ApiClient.dp(this, 13), ApiClient.dp(this, 13), Gravity.CENTER));
        }
        badge.setLayoutParams(new LinearLayout.LayoutParams(
            ApiClient.dp(this, 22), ApiClient.dp(this, 22)));
        return badge;
    }

    public final void showStatus(String text, boolean bad) {
        statusText.setText(text);
        // bad picks the error color, otherwise the ok color.
        statusText.setTextColor(getColor(bad ? R.color.mas_bad : R.color.mas_ok));
        statusText.setVisibility(View.VISIBLE);
    }

    // \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500 View factories shared with listeners/tasks \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500

    public final LinearLayout createSessionItem(int accent, String title, String subtitle,
                                                   JSONObject tag) {
        // The title also serves as the session id: it is compared to lastSessionId and passed to
        // the click listener. An empty title stands for the panel inbox, with the inbox icon,
        // muted color and its own label; since lastSessionId defaults to empty, that row is marked
        // when no session was saved.
        boolean isCurrent = title.equals(lastSessionId);
        FrameLayout badge = createSelectionBadge(isCurrent);
        LinearLayout item = ApiClient.createSessionRow
            (this, title.isEmpty() ? R.drawable.ic_inbox : R.drawable.ic_sparkles,
             title.isEmpty() ? R.color.mas_muted : accent,
             title.isEmpty() ? "فقط صندوق پنل" : title, subtitle,
             badge);
        // The current row gets the soft accent background; other rows get 0, which is transparent.
        ApiClient.setBackgroundStyle(item, 0, isCurrent ? getColor(R.color.mas_accent_soft) : 0, 0);
        item.setOnClickListener(new MultiClickListener(this, 1, title));
        // The JSON object is kept on the row as its view tag.
        item.setTag(tag);
        return item;
    }

    public final LinearLayout createActionButton(String label, int resId,
                                             View.OnClickListener listener) {
        // Builds a vertical tile with 10dp top and bottom padding, a centered 20dp icon, and the
        // label 5dp below it, ellipsized to fit; the label also becomes the content description
        // that screen readers announce.
        LinearLayout button = ApiClient.createColumn(this, 0);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, ApiClient.dp(this, 10), 0, ApiClient.dp(this, 10));
        ApiClient.setBackgroundStyle
            (button, 14, getColor(R.color.mas_surface_2), getColor(R.color.mas_line));
        ImageView icon = ApiClient.createImageView
            (this, resId, R.color.mas_accent_text, 20);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams
            (ApiClient.dp(this, 20), ApiClient.dp(this, 20));
        iconParams.gravity = Gravity.CENTER_HORIZONTAL;
        button.addView(icon, iconParams);
        TextView text = ApiClient.createText(this, label, 12, R.color.mas_text, 1);
        ApiClient.setEllipsizeEnd(text);
        button.addView(text, ApiClient.createParams(this, 5));
        button.setContentDescription(label);
        button.setOnClickListener(listener);
        return button;
    }
}
