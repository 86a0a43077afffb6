/*
 * Builds the connect screen in code: an address field prefilled from PrefStore, a connect button,
 * a status line, and a settings button that is shown only while PrefStore reports a connection.
 * Pressing connect trims the typed text and saves it without trailing slashes. It then redraws the
 * status and starts LinkService plus the foreground RuntimeService. onCreate starts the same two
 * services when a connection is already stored. showState reads statusText and settingsButton, so
 * it may only run after onCreate has created them.
 */
package com.mitara.ai;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ui.BaseActivity;

import agent.service.ApiClient;
import agent.service.PrefStore;

/** Connect screen: the panel's address; once connected, the link and runtime run. */
public final class MainActivity extends BaseActivity {
    public EditText addressInput;
    public TextView statusText;
    public LinearLayout settingsButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefStore prefs = new PrefStore(this);
        LinearLayout column = ApiClient.createColumn(this, 20);
        column.addView(ApiClient.createText(this, "اتصال به پنل Mas", 18, R.color.mas_text, 2));
        addressInput = new EditText(this);
        addressInput.setHint("آدرس پنل، مثلاً http://host:8765");
        addressInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        addressInput.setText(prefs.getBaseUrl());
        column.addView(addressInput, ApiClient.createParams(this, 12));
        LinearLayout connect = ApiClient.createButton(this, "وصل شو", R.drawable.ic_link, 0);
        connect.setOnClickListener(v -> connect(addressInput.getText().toString().trim()));
        column.addView(connect, ApiClient.createParams(this, 12));
        statusText = ApiClient.createText(this, "", 13, R.color.mas_muted, 0);
        column.addView(statusText, ApiClient.createParams(this, 12));
        settingsButton = ApiClient.createButton(this, "اجازه‌ها و تنظیمات گوشی", R.drawable.ic_lock, 1);
        settingsButton.setOnClickListener(v -> startActivity(new Intent(this, PhoneSettingsActivity.class)));
        column.addView(settingsButton, ApiClient.createParams(this, 12));
        setContentView(column);
        showState(prefs);
        // Reopening the screen with a stored connection starts both services again without any
        // press.
        if (prefs.isConnected()) startServices();
    }

    /** An empty address is refused and nothing is saved. */
    public void connect(String address) {
        if (address.isEmpty()) {
            ApiClient.showToast(this, "آدرس پنل را بنویس.");
            return;
        }
        PrefStore prefs = new PrefStore(this);
        prefs.setBaseUrl(address.replaceAll("/+$", ""));
        // State is reread after the save, so the status text and the settings button follow what
        // isConnected reports for the new address.
        showState(prefs);
        startServices();
    }

    private void showState(PrefStore prefs) {
        statusText.setText(prefs.isConnected() ? "وصل به " + prefs.getBaseUrl() : "هنوز به پنلی وصل نیستی.");
        settingsButton.setVisibility(prefs.isConnected() ? View.VISIBLE : View.GONE);
    }

    private void startServices() {
        startService(new Intent(this, LinkService.class));
        // Started as a foreground service, which is why RuntimeService's onCreate calls
        // startForeground right away.
        startForegroundService(new Intent(this, RuntimeService.class));
    }
}
