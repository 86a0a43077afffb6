/*
 * A test helper that writes the given JSON to a temp file, runs stubs/panel.py with python3 on
 * port 0, and takes the URL from the third word of the script's first output line. A daemon thread
 * then parses each later line as a JSON object into calls, locking on the list. call waits for the
 * nth call of a name, waitFor polls while driving the Robolectric main looper, and click and texts
 * act on and read view trees. close destroys the process and waits for it to exit.
 */
package com.mitara.ai;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/** Runs stubs/panel.py on a free port with the given data, and keeps the calls it prints. */
final class Panel implements AutoCloseable {
    final Process process;
    final String url;
    final List<JSONObject> calls = new ArrayList<>();

    Panel(String data) throws Exception {
        File file = File.createTempFile("panel", ".json");
        Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
        process = new ProcessBuilder("python3", "stubs/panel.py", file.getPath(), "0").start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        // The first line must have at least three space-separated words with the URL third;
        // otherwise this throws.
        url = out.readLine().split(" ")[2];
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    // The lock is needed because call reads this list from the test thread while
                    // this thread appends to it.
                    synchronized (calls) { calls.add(new JSONObject(line)); }
                }
            } catch (Exception ignored) {
            }
        });
        // A daemon thread does not keep the JVM alive when its read is still blocked.
        reader.setDaemon(true);
        reader.start();
    }

    /** Call number n (from 0) of that name, waiting for it while the main looper runs. */
    JSONObject call(String name, int n) {
        List<JSONObject> found = new ArrayList<>();
        waitFor(() -> {
            // found is rebuilt on each poll so that matches from earlier polls are not counted
            // twice.
            found.clear();
            synchronized (calls) {
                for (JSONObject c : calls) if (c.optString("call").equals(name)) found.add(c);
            }
            // n counts from 0, so n = 1 needs two matching calls.
            return found.size() > n;
        });
        return found.get(n);
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        process.waitFor();
    }

    /** Runs the main looper until condition holds, for at most 10 seconds. */
    static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            // Idling runs the tasks posted to the main looper, so UI callbacks happen between
            // polls.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // An interrupt ends the loop early, and the method then fails as a timeout.
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
        fail("timed out");
    }

    /** Clicks the view whose content description contains description. */
    static void click(android.app.Activity activity, String description) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The first match is clicked; no match throws IndexOutOfBoundsException.
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts shown in a view tree, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Walks depth-first with the parent before its children, so get(1) on a row is its second
        // text.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
