/*
 * Click handler for the share screen's buttons, chosen by action code. Code 0 closes the screen
 * unless a send is in progress, and 1 opens a multi-select file picker. Code 2 pastes from the
 * clipboard, 3 closes the screen and starts a screen capture for sharing, and any other code sends
 * the message without forcing it.
 */
package agent.service;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.mitara.ai.ScreenCaptureActivity;
import com.mitara.ai.ShareActivity;

public final class ShareActionClickListener implements View.OnClickListener {
    public final int action;
    public final ShareActivity activity;

    public ShareActionClickListener(ShareActivity activity, int action) {
      this.action = action;
      this.activity = activity;
    }

    @Override
    public void onClick(View v) {
      switch (action) {
        case 0:
          // While a send is running the close button does nothing.
          if (!activity.sending) {
            activity.finish();
          }
          return;
        case 1: {
          Intent intent = new Intent("android.intent.action.GET_CONTENT").setType("*/*")
              .addCategory("android.intent.category.OPENABLE")
              .putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
          // Results come back to the activity under request code 81; if starting the chooser
          // throws, an error status is shown instead of crashing.
          try {
            activity.startActivityForResult(Intent.createChooser(intent,
                "\u0627\u0646\u062a\u062e\u0627\u0628 \u0628\u0631\u0627\u06cc Claude"), 81);
          } catch (Exception e) {
            activity.showStatus(
                "\u0627\u0646\u062a\u062e\u0627\u0628\u200c\u06af\u0631 \u0641\u0627\u06cc\u0644 \u0628\u0627\u0632 \u0646\u0634\u062f.",
                true);
          }
          return;
        }
        case 2: {
          // Paste from the clipboard: a URI becomes an attachment, text is appended to the message.
          ClipData primaryClip = ((ClipboardManager) activity.getSystemService("clipboard")).getPrimaryClip();
          // Only the first clip item is used; a missing or empty clipboard shows a toast.
          if (primaryClip != null && primaryClip.getItemCount() != 0) {
            ClipData.Item item = primaryClip.getItemAt(0);
            if (item.getUri() != null) {
              // The URI is added only when isShareableUri approves it, and the list is redrawn
              // after adding it.
              if (activity.isShareableUri(item.getUri())) {
                activity.attachments.add(item.getUri());
                activity.refreshPreviews();
              }
            } else {
              // Items without a URI are read as text, and empty text gets the same toast as an
              // empty clipboard.
              CharSequence clipText = item.coerceToText(activity);
              if (clipText != null && clipText.length() != 0) {
                String current = activity.messageInput.getText().toString();
                // Existing text is kept and the clip is added on a new line, so "hi" plus "there"
                // becomes "hi", a line break, then "there"; an empty field just takes the clip.
                activity.messageInput.setText(!current.isEmpty() ? current + "\n" + clipText : clipText);
                EditText input = activity.messageInput;
                // Moves the cursor to the end so typing continues after the pasted text.
                input.setSelection(input.getText().length());
              } else {
                ApiClient.showToast(activity,
                    "\u06a9\u0644\u06cc\u067e\u200c\u0628\u0648\u0631\u062f \u062e\u0627\u0644\u06cc \u0627\u0633\u062a");
              }
            }
          } else {
            ApiClient.showToast(activity,
                "\u06a9\u0644\u06cc\u067e\u200c\u0628\u0648\u0631\u062f \u062e\u0627\u0644\u06cc \u0627\u0633\u062a");
          }
          return;
        }
        case 3:
          // finish is called before the capture screen is started from the same activity.
          activity.finish();
          activity.startActivity(ScreenCaptureActivity.createIntent(activity, "share", null, 0, 0));
          return;
        default:
          // Sends with force false; ShareDialogClickListener action 0 is where a send with force
          // true happens.
          activity.sendMessage( /* force= */false);
          return;
      }
    }
  }
