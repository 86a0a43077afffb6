/*
 * Tests the social setting and the panel's approval requests under Robolectric, with a Panel
 * serving REQUESTS. The first test picks a choice in SocialActivity and checks that it lands in
 * PrefStore and in Panel's next link call. The second starts LinkService, collects the ask
 * activity it launches for each request id, then edits and allows each request, reading the
 * answers back from Panel's respond calls in order.
 */
package com.mitara.ai;

import static com.mitara.ai.Panel.click;
import static com.mitara.ai.Panel.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import agent.service.PrefStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    /**
     * r1 repeats its text inside ui.steps, while r2 holds only a caption, so the two requests take
     * different edit paths.
     */
    static final String REQUESTS = "{\"requests\":["
        + "{\"id\":\"r1\",\"kind\":\"text\",\"payload\":{\"text\":\"npm run build\","
        + "\"ui\":{\"steps\":[{\"text\":\"npm run build\"},{\"text\":\"other\"}]}}},"
        + "{\"id\":\"r2\",\"kind\":\"text\",\"payload\":{\"caption\":\"old caption\"}}]}";

    Application app;
    Panel panel;

    @Before
    public void connect() throws Exception {
        app = RuntimeEnvironment.getApplication();
        panel = new Panel(REQUESTS);
        new PrefStore(app).setBaseUrl(panel.url);
    }

    @After
    public void stop() throws Exception {
        panel.close();
    }

    @Test
    public void socialChoiceIsSavedAndSentOnTheNextLink() throws Exception {
        SocialActivity social = Robolectric.buildActivity(SocialActivity.class).setup().get();
        // The choice is saved as the social setting and sent in the setting object of the next
        // link call. Column child 3 takes the mas_accent background.
        click(social, "فول");
        assertEquals("full", new PrefStore(app).getSetting("social", null));
        assertEquals("full", panel.call("link", 0).getJSONObject("setting").getString("social"));
        GradientDrawable full = (GradientDrawable) social.column.getChildAt(3).getBackground();
        assertEquals(app.getColor(R.color.mas_accent), full.getColor().getDefaultColor());
    }

    @Test
    public void panelRequestIsAskedEditedAndAllowed() throws Exception {
        // Flags 0 and start id 1.
        Robolectric.buildService(LinkService.class).create().startCommand(0, 1);
        Map<String, Intent> asks = new HashMap<>();
        waitFor(() -> {
            // Each poll drains every activity started so far, keyed by its id extra, until both
            // requests have an intent; a single poll may see none, one or both.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) asks.put(i.getStringExtra("id"), i);
            return asks.size() == 2;
        });

        SocialAskActivity caption = Robolectric.buildActivity(SocialAskActivity.class, asks.get("r2")).setup().get();
        assertEquals("old caption", caption.input.getText().toString());
        // After entering edit mode, whitespace-only text is not allowed and the activity stays
        // open. A real caption is allowed: the answer is v3_allow and the payload becomes just the
        // new caption.
        click(caption, "ویرایش");
        caption.input.setText("  ");
        click(caption, "اجازه بده");
        assertFalse(caption.isFinishing());
        caption.input.setText("new caption");
        click(caption, "اجازه بده");
        assertTrue(caption.isFinishing());
        JSONObject answer = panel.call("respond", 0);
        assertEquals("v3_allow", answer.getString("answer"));
        assertEquals("{\"caption\":\"new caption\"}", answer.getJSONObject("request").getJSONObject("payload").toString());

        SocialAskActivity text = Robolectric.buildActivity(SocialAskActivity.class, asks.get("r1")).setup().get();
        // Editing r1 changes its text and the ui.steps entry that matched the old text, leaves the
        // other step as it was, and marks the request edited; it is Panel's second respond call.
        click(text, "ویرایش");
        text.input.setText("npm run build --prod");
        click(text, "اجازه بده");
        JSONObject request = panel.call("respond", 1).getJSONObject("request");
        assertEquals("r1", request.getString("id"));
        assertTrue(request.getBoolean("edited"));
        JSONObject payload = request.getJSONObject("payload");
        assertEquals("npm run build --prod", payload.getString("text"));
        assertEquals("[{\"text\":\"npm run build --prod\"},{\"text\":\"other\"}]",
            payload.getJSONObject("ui").getJSONArray("steps").toString());
    }
}
