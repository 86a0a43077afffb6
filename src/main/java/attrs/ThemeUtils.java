package attrs;

import android.content.Context;
import android.util.TypedValue;

public abstract class ThemeUtils {

  /** The theme's boolean value for attr, or defaultValue when the theme holds no boolean there. */
  public static boolean getBooleanFromTheme(Context context, int attr, boolean defaultValue) {
    TypedValue value = new TypedValue();
    if (context.getTheme().resolveAttribute(attr, value, true)
        && value.type == TypedValue.TYPE_INT_BOOLEAN) {
      return value.data != 0;
    }
    return defaultValue;
  }
}
