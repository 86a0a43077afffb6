/*
 * Connects MainActivity to the address in the panel system property, defaulting to port 8765 on
 * the loopback address. It then shares the file named by the file property, together with the text
 * property, into ShareActivity through a content URI. Once the session rows load, it prints the
 * draft, each preview's texts and each session row, marking the one matching lastSessionId.
 */
package com.mitara.ai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example, not part of the test run: does the host's part only. It connects
 * MainActivity to -Dpanel, shares -Dtext and -Dfile to ShareActivity as another app would, and
 * prints what the sheet shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareExample {

    @Test
    public void share() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The address is typed and the connect button clicked as a user would; this is how the
        // base URL the sheet needs gets stored.
        main.addressInput.setText(System.getProperty("panel", "http://127.0.0.1:8765"));
        Panel.click(main, "وصل شو");

        // The file property has no default, so a run without -Dfile fails here because File
        // rejects a null path.
        File file = new File(System.getProperty("file"));
        Uri uri = Uri.parse("content://shared.example/" + file.getName());
        // Each open gets a fresh FileInputStream; the IOException is wrapped because the supplier
        // lambda cannot throw checked exceptions.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        ShareActivity sheet = Robolectric.buildActivity(ShareActivity.class, new Intent(Intent.ACTION_SEND)
            .putExtra(Intent.EXTRA_TEXT, System.getProperty("text", "")).putExtra(Intent.EXTRA_STREAM, uri))
            .setup().get();
        // Waits until the first row's tag is a JSONObject, the same test the loop below uses to
        // tell session rows apart.
        Panel.waitFor(() -> sheet.sessionList.getChildAt(0).getTag() instanceof JSONObject);

        System.out.println("draft: " + sheet.messageInput.getText());
        for (int i = 0; i < sheet.previewRow.getChildCount(); i++) {
            System.out.println("preview: " + Panel.texts(sheet.previewRow.getChildAt(i)));
        }
        for (int i = 0; i < sheet.sessionList.getChildCount(); i++) {
            View row = sheet.sessionList.getChildAt(i);
            // A row counts as chosen only when it has a JSONObject tag whose name equals
            // lastSessionId.
            boolean chosen = row.getTag() instanceof JSONObject
                && ((JSONObject) row.getTag()).optString("name").equals(sheet.lastSessionId);
            System.out.println((chosen ? "session (chosen): " : "session: ") + Panel.texts(row));
        }
    }
}
