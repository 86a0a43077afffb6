/*
 * Robolectric tests for PhoneSettingsActivity, reached the way a user reaches it. A base URL is
 * stored, MainActivity is built, its settings button is clicked, and the intent it starts is used
 * to build the screen. The tests cover choosing a kind's level, saving a scope from lines, adding
 * a picked folder, the confirm rule for the delete level, the shortcut targets, and key handling
 * in PermissionKinds.findKind. Helpers find a kind's row by its registry index and press buttons
 * on the latest dialog.
 */
package com.mitara.ai;

import static com.mitara.ai.Panel.click;
import static com.mitara.ai.Panel.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import agent.service.PermissionKinds;
import agent.service.PrefStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhoneSettingsActivityTest {
    PrefStore prefs;
    PhoneSettingsActivity screen;

    /** Opened as the user opens it: from MainActivity's button once connected. */
    @Before
    public void open() {
        prefs = new PrefStore(RuntimeEnvironment.getApplication());
        // The address is stored before MainActivity is built, so its onCreate reads it.
        prefs.setBaseUrl("http://127.0.0.1:1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, "اجازه‌ها");
        Intent intent = shadowOf(main).getNextStartedActivity();
        screen = Robolectric.buildActivity(PhoneSettingsActivity.class, intent).setup().get();
    }

    View row(String key) {
        for (int i = 0; i < PermissionKinds.registry.length; i++) {
            // Registry index i matches list child i because refresh adds the kind rows first, in
            // registry order.
            if (PermissionKinds.registry[i].key.equals(key)) return screen.list.getChildAt(i);
        }
        throw new AssertionError(key);
    }

    AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    void press(int button) {
        dialog().getButton(button).performClick();
        // Idling after the click lets posted work, such as a redraw, finish before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void levelPickerSavesAndShows() {
        assertTrue(texts(row("question")).get(1).startsWith("تاییدیه"));
        row("question").performClick();
        // Item 2 is the third level choice, which the test expects to be saved as "full".
        shadowOf(dialog()).clickOnItem(2);
        assertEquals("full", prefs.getPermission("question", null));
        assertTrue(texts(row("question")).get(1).startsWith("فول"));
    }

    @Test
    public void scopeIsSavedOneItemALineAndFoldersAreAdded() throws Exception {
        click(screen, "محدودهٔ متن و کد");
        EditText input = (EditText) shadowOf(dialog()).getView();
        // Blank lines and surrounding spaces are expected to be dropped, leaving two items;
        // JSONArray writes slashes as "\/".
        input.setText("com.example.app\n\n  content://x/y \n");
        // The folder button is expected to be hidden for this kind; the delete kind below uses it.
        assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("[\"com.example.app\",\"content:\\/\\/x\\/y\"]", prefs.getScope("text").toString());
        assertTrue(texts(row("text")).get(1).contains("محدوده: 2 مورد"));

        click(screen, "محدودهٔ پاک کردن فایل‌ها");
        press(AlertDialog.BUTTON_NEUTRAL);
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Uri folder = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADownload");
        // The result goes through onActivityResult as if the user had picked this folder.
        shadowOf(screen).receiveResult(picker, PhoneSettingsActivity.RESULT_OK, new Intent().setData(folder));
        assertEquals(folder.toString(), prefs.getScope("delete.files.delete").getString(0));
        assertTrue(texts(row("delete.files.delete")).get(1).contains("محدوده: 1 مورد"));
    }

    @Test
    public void deleteOffAppliesAtOnceOthersAfterConfirm() {
        prefs.setPermission("delete", "ask");
        // "off" is expected to apply at once, while "full" waits for the positive button.
        click(screen, "خاموش");
        assertEquals("off", prefs.getPermission("delete", null));
        click(screen, "فول");
        assertEquals("off", prefs.getPermission("delete", null));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("full", prefs.getPermission("delete", null));
        assertTrue(texts(screen.list).contains("پاک کردن: فول"));
    }

    @Test
    public void shortcutsOpenSocialAndAndroidSettings() {
        click(screen, "تنظیم شبکه");
        assertEquals(SocialActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        click(screen, "دسترس‌پذیری");
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", shadowOf(screen).getNextStartedActivity().getAction());
        click(screen, "آمار استفاده");
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void findKindNormalizesTheKey() {
        // Spaces and letter case are expected not to matter, and "files" alone is expected to
        // match no kind.
        assertEquals("delete.files.delete", PermissionKinds.findKind("  Delete.Files.DELETE ").key);
        assertEquals("notify", PermissionKinds.findKind("NOTIFY").key);
        assertNull(PermissionKinds.findKind("files"));
    }
}
