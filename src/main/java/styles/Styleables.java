package styles;

import com.mitara.ai.R;

public abstract class Styleables {

  /** Sorted ascending, as obtainStyledAttributes needs: 1 and 2 are the line-height attributes. */
  public static final int[] TEXT_APPEARANCE_ATTRS = {
      android.R.attr.letterSpacing,
      android.R.attr.lineHeight,
      R.attr.lineHeight
  };
}
