/*
 * Receives upload progress from ApiClient.uploadFile. Each running byte total becomes a percentage
 * and is posted to the UI thread, because accept runs on the uploading thread.
 */
package agent.service;

import com.mitara.ai.ShareActivity;

import java.util.function.LongConsumer;

/** Shows how much of attachment number index has been uploaded. */
public final class ShareProgressCallback implements LongConsumer {
    public final ShareActivity activity;
    public final int index;
    public final long size;

    public ShareProgressCallback(ShareActivity activity, int index, long size) {
      this.activity = activity;
      this.index = index;
      this.size = size;
    }

    @Override
    public void accept(long sent) {
      // For example, 3 MB sent of 4 MB shows 75. An unknown size (-1) or 0 shows 0.
      String text = "بارگذاری پیوست " + index + ": " + RuntimeInstaller.percent(sent, size) + "٪";
      activity.runOnUiThread(() -> activity.showStatus(text, false));
    }
  }
