package agent.service;

import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.mitara.ai.ShareActivity;

import org.json.JSONObject;

/** Action 1 selects the session named by value; any other removes the attachment Uri in value. */
public final class MultiClickListener implements View.OnClickListener {
    public final ShareActivity activity;
    public final int action;
    public final Object value;

    public MultiClickListener(ShareActivity activity, int action, Object value) {
      this.activity = activity;
      this.action = action;
      this.value = value;
    }

    @Override
    public void onClick(View v) {
      if (action == 1) {
        activity.lastSessionId = (String) value;
        // Session rows are rebuilt in place so that badge and background follow the choice.
        LinearLayout list = activity.sessionList;
        for (int i = 0; i < list.getChildCount(); i++) {
          Object session = list.getChildAt(i).getTag();
          if (session instanceof JSONObject) {
            list.removeViewAt(i);
            list.addView(ShareTaskRunnable.createRow(activity, (JSONObject) session), i);
          }
        }
        return;
      }
      activity.attachments.remove((Uri) value);
      activity.refreshPreviews();
    }
  }
