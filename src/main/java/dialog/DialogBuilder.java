/*
 * Builds an AlertDialog from the DialogParams fields, which callers fill before calling create.
 * These set the title, a custom view, the positive and neutral buttons with their listeners, and a
 * negative button without a listener, all built on the given context.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;

public final class DialogBuilder {
    public final Context context;
    public final DialogParams params = new DialogParams();

    public DialogBuilder(Context context) {
      this.context = context;
    }

    public AlertDialog create() {
      return new AlertDialog.Builder(context)
          .setTitle(params.title)
          .setView(params.view)
          .setPositiveButton(params.positiveText, params.positiveListener)
          .setNegativeButton(params.negativeText, null)
          .setNeutralButton(params.neutralText, params.neutralListener)
          .create();
    }
  }
