/*
 * Drives the share sheet under Robolectric. Before each test, a Panel is started with the SESSIONS
 * JSON and its url is saved as PrefStore's base URL; each test then builds ShareActivity from an
 * incoming intent. The tests check how shared text and streams fill the draft and the attachment
 * list, how session rows are built and chosen, what the sheet's buttons do, and what Panel reports
 * through call(name, index) after a send. Panel.waitFor polls for work the activity finishes
 * later, such as the session fetch and the upload, so assertions that depend on that work follow a
 * wait.
 */
package com.mitara.ai;

import static com.mitara.ai.Panel.click;
import static com.mitara.ai.Panel.texts;
import static com.mitara.ai.Panel.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import agent.service.PrefStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * Two sessions, one idle and one busy; with the sheet's own leading row the session list holds
     * three children, which withSessions waits for.
     */
    static final String SESSIONS = "{\"sessions\":[{\"name\":\"web-app\",\"status\":\"idle\",\"busy\":false},"
        + "{\"name\":\"backend\",\"status\":\"building\",\"busy\":true}]}";

    Application app;
    Panel panel;

    /**
     * Runs before each test, so the base URL is stored before any activity is built;
     * notConnectedOpensMainActivity clears it to take the not-connected path instead.
     */
    @Before
    public void connect() throws Exception {
        app = RuntimeEnvironment.getApplication();
        panel = new Panel(SESSIONS);
        new PrefStore(app).setBaseUrl(panel.url);
    }

    /**
     * failedUploadStopsTheSend closes the Panel itself, so in that test this is a second close.
     */
    @After
    public void stop() throws Exception {
        panel.close();
    }

    /**
     * setup() moves the activity through create, start and resume, so its fields are filled when
     * the instance is returned.
     */
    ShareActivity share(Intent intent) {
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    /**
     * The URI's authority differs from the app's own, as a share from another app would be; every
     * open of the URI gets a fresh stream of body in UTF-8.
     */
    Uri content(String name, String body) {
        Uri uri = Uri.parse("content://other.app/" + name);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri,
            () -> new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
        return uri;
    }

    /**
     * Three rows means the leading row plus both SESSIONS entries have been added.
     */
    ShareActivity withSessions(Intent intent) {
        ShareActivity a = share(intent);
        waitFor(() -> a.sessionList.getChildCount() == 3);
        return a;
    }

    @Test
    public void textShareShowsInDraft() {
        // Subject and text are joined as subject, newline, text.
        ShareActivity a = share(new Intent(Intent.ACTION_SEND)
            .putExtra(Intent.EXTRA_TEXT, "see this").putExtra(Intent.EXTRA_SUBJECT, "Bug"));
        assertEquals("Bug\nsee this", a.messageInput.getText().toString());
    }

    @Test
    public void sharesAddUpAndUnsafeUrisAreRefused() throws Exception {
        // The first share leaves one attachment and the draft "one".
        ShareActivity a = share(new Intent(Intent.ACTION_SEND)
            .putExtra(Intent.EXTRA_STREAM, content("one.txt", "1")).putExtra(Intent.EXTRA_TEXT, "one"));
        ArrayList<Uri> many = new ArrayList<>();
        // Thirteen more streams arrive on top of the one already held; 1 + 13 = 14, but only 12
        // are kept.
        for (int i = 0; i < 13; i++) many.add(content("f" + i + ".txt", "x"));
        a.onNewIntent(new Intent(Intent.ACTION_SEND_MULTIPLE)
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, many).putExtra(Intent.EXTRA_TEXT, "two"));
        assertEquals(12, a.attachments.size());
        // Text from a later share is appended to the draft on a new line.
        assertEquals("one\ntwo", a.messageInput.getText().toString());

        File screens = new File(app.getCacheDir(), "screens");
        screens.mkdirs();
        File shot = new File(screens, "shot.txt");
        shot.createNewFile();
        // The stream URI climbs out of the screens directory with "..", so it is refused with a
        // toast. The path in the "files" extra is still added even though twelve attachments are
        // already held, which gives 13.
        a.onNewIntent(new Intent(Intent.ACTION_SEND)
            .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(screens, "../secret.txt")))
            .putExtra("files", new String[] {shot.getPath()}));
        assertEquals(13, a.attachments.size());
        assertEquals(Uri.fromFile(shot), a.attachments.get(12));
        assertEquals("یک پیوست پذیرفته نشد.", ShadowToast.getTextOfLatestToast());
        // Each attachment gets its own child in the preview row.
        assertEquals(13, a.previewRow.getChildCount());
        // The app's own files authority, an http URI, and a file in screens2 (whose path only
        // starts like the screens path) are all refused.
        assertFalse(a.isShareableUri(Uri.parse("content://com.mitara.ai.files/x")));
        assertFalse(a.isShareableUri(Uri.parse("http://other.app/x")));
        assertFalse(a.isShareableUri(Uri.fromFile(new File(app.getCacheDir(), "screens2/x"))));
    }

    @Test
    public void notConnectedOpensMainActivity() {
        // An empty base URL counts as not connected: the sheet shows a toast, starts MainActivity
        // and finishes.
        new PrefStore(app).setBaseUrl("");
        ShareActivity a = share(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "x"));
        assertEquals("اول Mas را باز کن و به پنل وصل شو.", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void sessionsAreListedAndChosen() {
        ShareActivity a = withSessions(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "x"));
        // Row 0 is the sheet's own entry ahead of the sessions. Row 2 is the busy backend session,
        // whose second text is a busy label rather than its "building" status.
        assertEquals("فقط صندوق پنل", texts(a.sessionList.getChildAt(0)).get(0));
        assertEquals(Arrays.asList("backend", "مشغول کار است"), texts(a.sessionList.getChildAt(2)));
        // Clicking row 1 picks web-app. The last child of a row holds one view when the row is
        // chosen and none otherwise.
        a.sessionList.getChildAt(1).performClick();
        assertEquals("web-app", a.lastSessionId);
        ViewGroup chosen = (ViewGroup) a.sessionList.getChildAt(1);
        ViewGroup other = (ViewGroup) a.sessionList.getChildAt(0);
        assertEquals(1, ((ViewGroup) chosen.getChildAt(chosen.getChildCount() - 1)).getChildCount());
        assertEquals(0, ((ViewGroup) other.getChildAt(other.getChildCount() - 1)).getChildCount());
    }

    @Test
    public void sheetActionsPasteRemoveAndClose() {
        ShareActivity a = share(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "draft"));
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        // A clip holding a URI becomes an attachment. Plain text is appended to the draft on a new
        // line. Empty text changes neither and shows a toast.
        clipboard.setPrimaryClip(ClipData.newRawUri("", content("p.pdf", "%PDF")));
        click(a, "کلیپ‌بورد");
        clipboard.setPrimaryClip(ClipData.newPlainText("", "pasted"));
        click(a, "کلیپ‌بورد");
        clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
        click(a, "کلیپ‌بورد");
        assertEquals(Arrays.asList(Uri.parse("content://other.app/p.pdf")), a.attachments);
        assertEquals("draft\npasted", a.messageInput.getText().toString());
        assertEquals("کلیپ‌بورد خالی است", ShadowToast.getTextOfLatestToast());

        // Removing the only attachment hides the whole preview scroll.
        click(a, "برداشتن");
        assertTrue(a.attachments.isEmpty());
        assertEquals(View.GONE, a.previewScroll.getVisibility());

        // The file button starts a chooser for a result; returning a content URI as the result
        // data adds it as an attachment.
        click(a, "عکس / فایل");
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        shadowOf(a).receiveResult(picker, ShareActivity.RESULT_OK, new Intent().setData(content("q.txt", "q")));
        assertEquals(1, a.attachments.size());

        // Tapping the container two levels above the sheet finishes the activity only while
        // sending is false.
        a.sending = true;
        ((View) a.sheet.getParent().getParent()).performClick();
        assertFalse(a.isFinishing());
        a.sending = false;
        ((View) a.sheet.getParent().getParent()).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void sendUploadsFilesAndSharesToTheChosenSession() throws Exception {
        ArrayList<Uri> files = new ArrayList<>(Arrays.asList(content("a.txt", "hello"), content("b.png", "png")));
        ShareActivity a = withSessions(new Intent(Intent.ACTION_SEND_MULTIPLE)
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, files).putExtra(Intent.EXTRA_TEXT, "fix it"));
        // Picks web-app before sending. Panel's first share call carries the draft text, the
        // target, force false, the file names in their original order, and one files entry per
        // upload.
        a.sessionList.getChildAt(1).performClick();
        click(a, "بفرست");
        JSONObject share = panel.call("share", 0);
        assertEquals("fix it", share.getString("text"));
        assertEquals("web-app", share.getString("to"));
        assertFalse(share.getBoolean("force"));
        assertEquals("[\"a.txt\",\"b.png\"]", share.getJSONArray("names").toString());
        assertEquals(2, share.getJSONArray("files").length());
        // Once the activity finishes, the chosen session has been saved under lastSession in
        // PrefStore's shared preferences.
        waitFor(a::isFinishing);
        assertEquals("web-app", new PrefStore(app).sharedPreferences.getString("lastSession", ""));
    }

    @Test
    public void busySessionAsksAndResendsWithForce() throws Exception {
        ShareActivity a = withSessions(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "deploy"));
        // Sending to the busy backend opens a confirm dialog instead of sending, and the send
        // button stays enabled while the dialog waits. The positive button sends again with force
        // true.
        a.sessionList.getChildAt(2).performClick();
        click(a, "بفرست");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(a.sendButton.isEnabled());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JSONObject share = panel.call("share", 0);
        assertEquals("backend", share.getString("to"));
        assertTrue(share.getBoolean("force"));
    }

    @Test
    public void emptyDraftIsRefused() {
        // No text and no attachments: the send shows its message in statusText in the mas_bad
        // colour and never sets sending.
        ShareActivity a = share(new Intent(Intent.ACTION_SEND));
        click(a, "بفرست");
        assertEquals("یک متن بنویس یا چیزی پیوست کن.", a.statusText.getText().toString());
        assertEquals(app.getColor(R.color.mas_bad), a.statusText.getCurrentTextColor());
        assertFalse(a.sending);
    }

    @Test
    public void failedUploadStopsTheSend() throws Exception {
        // The missing file goes in through the "files" extra, so it is taken as an attachment and
        // fails only when read; the status names the file in guillemets and send is enabled again.
        File missing = new File(app.getCacheDir(), "screens/missing.png");
        ShareActivity a = share(new Intent(Intent.ACTION_SEND).putExtra("files", new String[] {missing.getPath()}));
        click(a, "بفرست");
        waitFor(() -> !a.sending);
        assertEquals("خواندن «missing.png» نشد.", a.statusText.getText().toString());
        assertTrue(a.sendButton.isEnabled());

        // With Panel closed, a readable attachment fails at the network step instead. The status
        // is still in the bad colour but carries no guillemet-quoted name, which tells the two
        // failures apart.
        panel.close();
        a.attachments.set(0, content("c.txt", "c"));
        click(a, "بفرست");
        waitFor(() -> !a.sending);
        assertEquals(app.getColor(R.color.mas_bad), a.statusText.getCurrentTextColor());
        assertFalse(a.statusText.getText().toString().contains("«"));
    }

    @Test
    public void screenshotIsHandedOnAsPreview() {
        ShareActivity sheet = share(new Intent(Intent.ACTION_SEND));
        // The screenshot button finishes the sheet and starts ScreenCaptureActivity, which in turn
        // asks for a capture under REQUEST_CAPTURE.
        click(sheet, "عکس صفحه");
        assertTrue(sheet.isFinishing());
        Intent capture = shadowOf(sheet).getNextStartedActivity();
        ScreenCaptureActivity shooter = Robolectric.buildActivity(ScreenCaptureActivity.class, capture).setup().get();
        assertEquals(ScreenCaptureActivity.REQUEST_CAPTURE, shadowOf(shooter).getNextStartedActivityForResult().requestCode);

        // A 40 by 80 frame filled with one colour is handed to deliver as the captured image. The
        // next intent then carries the path of a non-empty PNG in cache/screens in its "files"
        // extra.
        Bitmap frame = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF3366CC);
        shooter.deliver(frame);
        Intent next = shadowOf(shooter).getNextStartedActivity();
        File png = new File(next.getStringArrayExtra("files")[0]);
        assertEquals(new File(app.getCacheDir(), "screens"), png.getParentFile());
        assertTrue(png.getName().endsWith(".png") && png.length() > 0);
        // A sheet built from that intent shows the file with an ImageView as the first child of
        // its first preview item.
        ShareActivity shared = share(next);
        assertTrue(((ViewGroup) shared.previewRow.getChildAt(0)).getChildAt(0) instanceof ImageView);
    }
}
