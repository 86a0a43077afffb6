/*
 * Handles a tap on one settings entry in one of two ways, fixed at construction. Mode 0 passes the
 * entry's title to DialogHelper.show with a ResultCallback that carries the store, entry, refresh
 * and activity. Mode 1 shows a dialog with a multi-line EditText filled from the entry's saved
 * scope, and saving goes through LinesSaveListener. The listener only builds and shows dialogs;
 * any writes happen in those callbacks.
 */
package agent.service;

import android.view.View;
import android.widget.EditText;

import com.mitara.ai.PhoneSettingsActivity;

import dialog.DialogBuilder;
import dialog.DialogParams;

import org.json.JSONArray;

public final class SettingsClickListener implements View.OnClickListener {

    // Selects the action: 0 opens the level picker, 1 edits the scope list.
    public final int mode;
    public final PhoneSettingsActivity activity;
    public final SessionInfo item;
    public final SettingsRefresher refresh;
    public final PrefStore prefs;

    /**
     * Chosen when item comes before prefs in the argument list, and sets mode 0 for the level
     * picker.
     */
    public SettingsClickListener(PhoneSettingsActivity activity, SessionInfo item, PrefStore prefs, SettingsRefresher refresh) {
        this.mode = 0;
        this.activity = activity;
        this.item = item;
        this.prefs = prefs;
        this.refresh = refresh;
    }

    /**
     * Takes the same fields as the other constructor, but putting prefs before item selects mode
     * 1; argument order is the only thing that tells the two apart.
     */
    public SettingsClickListener(PhoneSettingsActivity activity, PrefStore prefs, SessionInfo item, SettingsRefresher refresh) {
        this.mode = 1;
        this.activity = activity;
        this.prefs = prefs;
        this.item = item;
        this.refresh = refresh;
    }

    @Override
    public final void onClick(View view) {
        // Any mode other than 0 falls through to the scope editor.
        switch (this.mode) {
            case 0:
                DialogHelper.show(activity, item.title, new ResultCallback(prefs, item, refresh, activity, 2));
                return;
            default:
                EditText editText = new EditText(activity);
                editText.setMinLines(3);
                editText.setHint("هر مورد در یک خط: نام بستهٔ برنامه، URI فایل یا شناسهٔ مخاطب. خالی = همه.");
                StringBuilder sb = new StringBuilder();
                // Scope is read by the entry's key and joined one element per line, each followed
                // by a newline, so ["a","b"] shows as "a\nb\n" and an empty array leaves the field
                // blank.
                JSONArray scope = prefs.getScope(item.key);
                for (int i = 0; i < scope.length(); i++) {
                    sb.append(scope.optString(i)).append('\n');
                }
                editText.setText(sb);
                DialogBuilder builder = new DialogBuilder(activity);
                DialogParams params = builder.params;
                params.title = "محدودهٔ ".concat(item.title);
                params.view = editText;
                params.positiveText = "ذخیره";
                // The save listener keeps the EditText itself, so it reads whatever text is there
                // when the positive button is pressed, not the text set here.
                params.positiveListener = new LinesSaveListener(editText, prefs, item, activity, refresh);
                params.negativeText = "انصراف";
                String kind = item.key;
                // Folder picking is offered only for keys that start with "files." or equal
                // "delete.files.delete"; a key like "files.read" gets the button, "file_doc" does
                // not.
                if (kind.startsWith("files.") || kind.equals("delete.files.delete")) {
                    params.neutralText = "انتخاب پوشه";
                    params.neutralListener = new FolderPickListener(item, activity, PhoneSettingsActivity.REQUEST_FOLDER);
                }
                builder.create().show();
                return;
        }
    }
}
