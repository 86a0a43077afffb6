/*
 * Dialog click handler. Action 0 sends the share message with force set. Any other code maps the
 * tapped item index to a mode name and passes it to the callback.
 */
package agent.service;

import android.content.DialogInterface;

import com.mitara.ai.ShareActivity;

public final class ShareDialogClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final Object target;

    public ShareDialogClickListener(int action, Object target) {
      this.action = action;
      this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      switch (action) {
        case 0:
          ((ShareActivity) target).sendMessage( /* force= */true);
          return;
        default:
          // The dialog items are, in order, the modes "off", "ask" and "full".
          ((ModeCallback) target).onModeSelected(new String[] {"off", "ask", "full"}[which]);
          return;
      }
    }
  }
