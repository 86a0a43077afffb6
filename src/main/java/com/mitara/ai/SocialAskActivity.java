/*
 * Loads the stored request named by the "id" extra and turns its "payload" object into text with
 * ApiClient.payloadText. That text is shown in a field that stays disabled until edit is pressed.
 * The edit button sets editing[0] and enables the field. The allow button's DialogActionListener
 * gets the field, the same editing array and the original text, so at click time it can tell
 * whether editing was turned on.
 */
package com.mitara.ai;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import ui.BaseActivity;

import agent.service.ApiClient;
import agent.service.DialogActionListener;
import agent.service.PrefStore;

/** Asks about one stored panel request: its text may be edited before it is allowed. */
public final class SocialAskActivity extends BaseActivity {
    public String requestId;
    public EditText input;
    /**
     * A one-element array is shared by the edit lambda and the allow listener, so a flag set by
     * one is seen by the other.
     */
    public final boolean[] editing = {false};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestId = getIntent().getStringExtra("id");
        // optJSONObject yields null when "payload" is missing or is not an object.
        String text = ApiClient.payloadText(new PrefStore(this).getRequest(requestId).optJSONObject("payload"));
        LinearLayout column = ApiClient.createColumn(this, 20);
        column.addView(ApiClient.createText(this, "ایجنت اجازه می‌خواهد", 18, R.color.mas_text, 2));
        input = new EditText(this);
        input.setText(text);
        input.setEnabled(false);
        column.addView(input, ApiClient.createParams(this, 12));
        LinearLayout edit = ApiClient.createButton(this, "ویرایش", R.drawable.ic_type, 1);
        edit.setOnClickListener(v -> {
            editing[0] = true;
            input.setEnabled(true);
            input.requestFocus();
        });
        column.addView(edit, ApiClient.createParams(this, 12));
        LinearLayout allow = ApiClient.createButton(this, "اجازه بده", R.drawable.ic_check, 0);
        allow.setOnClickListener(new DialogActionListener(this, input, editing, text));
        column.addView(allow, ApiClient.createParams(this, 12));
        setContentView(column);
    }
}
