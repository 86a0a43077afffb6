package agent.service;

import android.app.Activity;
import android.app.AlertDialog;

public abstract class ConfirmDialog {

    /** Runs action only when the user confirms the message. */
    public static void show(Activity activity, String message, Runnable action) {
      new AlertDialog.Builder(activity)
          .setMessage(message)
          .setPositiveButton("تایید", (dialog, which) -> action.run())
          .setNegativeButton("انصراف", null)
          .show();
    }
  }
