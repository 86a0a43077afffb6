package wrapper;

import android.content.Context;
import android.view.ContextThemeWrapper;

/** A theme wrapper that remembers which overlay theme it applied. */
public final class OverlayContext extends ContextThemeWrapper {
  public final int themeResId;

  public OverlayContext(Context base, int themeResId) {
    super(base, themeResId);
    this.themeResId = themeResId;
  }
}
