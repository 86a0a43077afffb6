package dialog;

import android.content.DialogInterface;
import android.view.View;

/** What a DialogBuilder shows; a button without text is left out. */
public final class DialogParams {
    public String title;
    public View view;
    public String positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public String negativeText;
    public String neutralText;
    public DialogInterface.OnClickListener neutralListener;
  }
