/*
 * Shows one button per PhoneSettingsActivity.LEVELS entry for the "social" setting, reading the
 * stored value with "ask" as the default. The button matching the stored level gets style 0 and
 * the others style 1. Each button's DialogActionListener receives the screen, prefs, the key and
 * its level. refresh clears and rebuilds the column, so it can be called again after a change.
 */
package com.mitara.ai;

import android.os.Bundle;
import android.widget.LinearLayout;

import ui.BaseActivity;

import agent.service.ApiClient;
import agent.service.DialogActionListener;
import agent.service.PrefStore;

/** The social setting: off, ask or full; the current choice is the filled button. */
public final class SocialActivity extends BaseActivity {
    public PrefStore prefs;
    public LinearLayout column;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new PrefStore(this);
        column = ApiClient.createColumn(this, 20);
        setContentView(column);
        refresh();
    }

    public void refresh() {
        column.removeAllViews();
        column.addView(ApiClient.createText(this, "شبکه‌های اجتماعی و پیام‌رسان‌ها", 18, R.color.mas_text, 2));
        String current = prefs.getSetting("social", "ask");
        for (String level : PhoneSettingsActivity.LEVELS) {
            LinearLayout button = ApiClient.createButton(this, PhoneSettingsActivity.levelLabel(level),
                R.drawable.ic_message_square_text, level.equals(current) ? 0 : 1);
            button.setOnClickListener(new DialogActionListener(this, prefs, "social", level, 0));
            column.addView(button, ApiClient.createParams(this, 10));
        }
    }
}
