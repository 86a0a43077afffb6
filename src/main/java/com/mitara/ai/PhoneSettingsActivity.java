/*
 * Builds a scrolling list from PermissionKinds.registry, with one row per kind showing its level,
 * its scope count and its description. Each row and its folder icon get a SettingsClickListener.
 * Below the rows come the delete level, as one button per LEVELS entry wired to a
 * DialogActionListener, and three shortcut buttons. refresh rebuilds everything from PrefStore,
 * and the listeners receive a SettingsRefresher so they can redraw after a change. A folder picked
 * under REQUEST_FOLDER returns through onActivityResult, which adds it to folderKind's scope,
 * saves, redraws and calls LinkService.reconnect.
 */
package com.mitara.ai;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import ui.BaseActivity;

import agent.service.ApiClient;
import agent.service.DialogActionListener;
import agent.service.DialogHelper;
import agent.service.PermissionKinds;
import agent.service.PhoneSettingsClickListener;
import agent.service.PrefStore;
import agent.service.SessionInfo;
import agent.service.SettingsClickListener;
import agent.service.SettingsRefresher;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

/** Permission levels and scopes of each kind, the delete permission, and the phone's shortcuts. */
public final class PhoneSettingsActivity extends BaseActivity {
    public static final int REQUEST_FOLDER = 2;
    /**
     * The order is relied on: levelLabel uses the index in this list to pick from
     * DialogHelper.LEVEL_LABELS, so "off" is 0, "ask" is 1 and "full" is 2.
     */
    public static final List<String> LEVELS = Arrays.asList("off", "ask", "full");

    public PrefStore prefs;
    public LinearLayout list;
    /** The kind whose scope receives the folder being picked. */
    public String folderKind;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new PrefStore(this);
        list = ApiClient.createColumn(this, 16);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
        refresh();
    }

    public void refresh() {
        // Clearing first keeps refresh from stacking copies and puts the registry rows at children
        // 0 to n-1, which the test's row lookup depends on.
        list.removeAllViews();
        SettingsRefresher refresh = new SettingsRefresher(this);
        for (SessionInfo kind : PermissionKinds.registry) {
            // With nothing stored, the default is the first entry of the kind's comma list; for
            // example, levels "ask,full" read as "ask".
            String level = prefs.getPermission(kind.key, kind.levels.split(",")[0]);
            ImageView scope = ApiClient.createImageView(this, R.drawable.ic_folder_open, R.color.mas_muted, 22);
            scope.setContentDescription("محدودهٔ " + kind.title);
            // The icon and the row use two different SettingsClickListener constructors, told
            // apart by argument order, and both share one refresher.
            scope.setOnClickListener(new SettingsClickListener(this, prefs, kind, refresh));
            LinearLayout row = ApiClient.createSessionRow(this, kind.iconRes, R.color.mas_accent_text,
                kind.title, levelLabel(level) + " · محدوده: " + scopeLabel(kind.key) + " · " + kind.description, scope);
            row.setOnClickListener(new SettingsClickListener(this, kind, prefs, refresh));
            list.addView(row);
        }
        // The delete level reads as "off" when nothing is stored.
        list.addView(ApiClient.createText(this, "پاک کردن: " + levelLabel(prefs.getPermission("delete", "off")),
            14, R.color.mas_text, 2), ApiClient.createParams(this, 16));
        LinearLayout delete = ApiClient.createRow(this);
        for (String level : LEVELS) {
            LinearLayout button = ApiClient.createButton(this, levelLabel(level), R.drawable.ic_triangle_alert, 1);
            button.setOnClickListener(new DialogActionListener(new String[] {level,
                "ایجنت بتواند فایل‌ها را پاک کند (" + levelLabel(level) + ")؟"}, prefs, refresh, this, 2));
            delete.addView(button, ApiClient.createMarginLayoutParams());
        }
        list.addView(delete, ApiClient.createParams(this, 8));
        String[] shortcuts = {"تنظیم شبکه‌های اجتماعی", "تنظیمات دسترس‌پذیری", "دسترسی به آمار استفاده"};
        for (int i = 0; i < shortcuts.length; i++) {
            LinearLayout button = ApiClient.createButton(this, shortcuts[i], R.drawable.ic_phone, 1);
            // The listener receives the index i rather than the label, so the order of the
            // shortcuts array decides what each button opens.
            button.setOnClickListener(new PhoneSettingsClickListener(this, i));
            list.addView(button, ApiClient.createParams(this, 8));
        }
    }

    /** How many items the kind's scope holds; an empty scope means all. */
    public String scopeLabel(String key) {
        // Counts the entries of the stored JSON array; an empty array shows the all label, and 2
        // entries show "2" followed by the items word.
        int items = prefs.getScope(key).length();
        return items == 0 ? "همه" : items + " مورد";
    }

    public static String levelLabel(String level) {
        // An unknown level gives indexOf -1, which Math.max raises to 0, so it shows the label of
        // "off".
        return DialogHelper.LEVEL_LABELS[Math.max(0, LEVELS.indexOf(level))];
    }

    /** A picked folder is added to the scope of the kind that asked for it. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, no returned data, or an unset folderKind leaves every scope unchanged.
        if (requestCode != REQUEST_FOLDER || resultCode != RESULT_OK || data == null || folderKind == null) return;
        Uri tree = data.getData();
        try {
            // A persistable read and write grant keeps the tree Uri usable beyond this process; a
            // provider that cannot give it throws SecurityException.
            getContentResolver().takePersistableUriPermission(tree,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (SecurityException ignored) {
            // Without a lasting grant the folder is still named in the scope.
        }
        JSONArray scope = prefs.getScope(folderKind);
        scope.put(tree.toString());
        prefs.setScope(folderKind, scope);
        // The scope is saved before the redraw and the reconnect, so both run after the new entry
        // is stored.
        refresh();
        LinkService.reconnect(this);
    }
}
