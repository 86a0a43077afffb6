/*
 * A dialog button handler that records the kind's key in the activity's folderKind, then launches
 * the system folder picker for requestCode. Setting folderKind first means it is already in place
 * when the picker's result returns.
 */
package agent.service;

import android.content.DialogInterface;
import android.content.Intent;

import com.mitara.ai.PhoneSettingsActivity;

/** Opens the document-tree picker; the picked folder reaches the activity under requestCode. */
public final class FolderPickListener implements DialogInterface.OnClickListener {
    public final SessionInfo item;
    public final PhoneSettingsActivity activity;
    public final int requestCode;

    public FolderPickListener(SessionInfo item, PhoneSettingsActivity activity, int requestCode) {
      this.item = item;
      this.activity = activity;
      this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      // Which dialog button was pressed is not used; every click leads to the picker.
      activity.folderKind = item.key;
      activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), requestCode);
    }
  }
