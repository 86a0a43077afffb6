package agent.service;

import android.app.Activity;
import android.app.AlertDialog;

public abstract class DialogHelper {
    /** Labels of the levels "off", "ask" and "full", in that order. */
    public static final String[] LEVEL_LABELS = {"خاموش", "تاییدیه", "فول"};

    public static void show(Activity activity, String title, ModeCallback callback) {
      new AlertDialog.Builder(activity)
          .setTitle(title)
          .setItems(LEVEL_LABELS, new ShareDialogClickListener(1, callback))
          .setNegativeButton("انصراف", null)
          .show();
    }
  }
