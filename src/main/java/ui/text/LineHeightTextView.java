package ui.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mitara.ai.R;

import attrs.ThemeUtils;
import styles.Styleables;
import widget.AppCompatTextView;

/**
 * A {@code TextView} that customizes line height.
 *
 * <p>When {@code textAppearanceLineHeightEnabled} is true, the line height is taken from the
 * {@code lineHeight} of the text appearance set through {@link #setTextAppearance(Context, int)}.
 * To opt out, set {@code textAppearanceLineHeightEnabled} to false.
 */
public final class LineHeightTextView extends AppCompatTextView {
  public LineHeightTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * The super call applies the text appearance first, so the line height set below is the last
   * value written and wins.
   */
  @Override
  public void setTextAppearance(@NonNull Context context, int resId) {
    super.setTextAppearance(context, resId);

    // Line height is applied only when this theme flag is true; a theme without the flag counts as
    // true.
    if (ThemeUtils.getBooleanFromTheme(
        context,
        R.attr.textAppearanceLineHeightEnabled, /* defaultValue= */
        true)) {
      TypedArray ta = context.getTheme().obtainStyledAttributes(resId, Styleables.TEXT_APPEARANCE_ATTRS);
      // Indices 1 and 2 of TEXT_APPEARANCE_ATTRS are tried in that order, and the first one that
      // gives a pixel size is used.
      int lineHeight = resolveDimensionAttr(getContext(), ta, 1, 2);
      ta.recycle();

      // -1 means neither index held a dimension, so the current line height stays.
      if (lineHeight >= 0) {
        setLineHeight(lineHeight);
      }
    }
  }

  /**
   * Returns the pixel size of the first listed index that yields one, or -1 if none does or the
   * list is empty.
   */
  public static int resolveDimensionAttr(
      @NonNull Context context, @NonNull TypedArray ta, int... attributes) {
    int dimension = -1;

    // The loop stops at the first non-negative size, so later indices are only fallbacks.
    for (int i = 0; i < attributes.length && dimension < 0; i++) {
      int attribute = attributes[i];

      TypedValue value = new TypedValue();
      if (ta.getValue(attribute, value) && value.type == TypedValue.TYPE_ATTRIBUTE) {
        // The value references a theme attribute: resolve it against the context theme.
        TypedArray themedTa = context.getTheme().obtainStyledAttributes(new int[] { value.data });
        dimension = themedTa.getDimensionPixelSize( /* index= */0, -1);
        themedTa.recycle();
      } else {
        dimension = ta.getDimensionPixelSize(attribute, -1);
      }
    }

    return dimension;
  }
}
