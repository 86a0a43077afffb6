package theme.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.mitara.ai.R;

import wrapper.OverlayContext;

/**
 * Utils class to wrap a context with the theme referenced in the
 * {@code app:materialThemeOverlay} custom attribute.
 */
public abstract class ThemeOverlayUtils {

  /**
   * The framework {@code android:theme} and the app {@code theme} attributes.
   */
  public static final int[] themeAttrs = {
      android.R.attr.theme,
      R.attr.theme
  };

  /**
   * Attributes that contain resId to override the theme.
   */
  public static final int[] overlayAttrs = {
      R.attr.materialThemeOverlay
  };

  /**
   * Wraps <code>context</code> with the theme referenced in the {@code app:materialThemeOverlay}
   * custom attribute.
   *
   * <p>If {@code app:materialThemeOverlay} is not set or context is already wrapped with the same
   * overlay theme, the given <code>context</code> will be directly returned.
   */
  public static Context wrapWithOverlay(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    // Passing defStyleAttr and defStyleRes lets the overlay come from a default style as well as
    // from XML attributes.
    TypedArray ta = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
    int overlayResId = ta.getResourceId( /* index= */0, 0);
    ta.recycle();

    // Checking this avoids wrapping again in a context that already has the same overlay, so
    // repeated calls don't nest wrappers.
    boolean createdContextAlreadyWrapped =
        context instanceof OverlayContext
            && ((OverlayContext) context).themeResId == overlayResId;

    // A resource id of 0 means no overlay is set, so the given context is returned unchanged.
    if (overlayResId != 0 && !createdContextAlreadyWrapped) {
      OverlayContext contextThemeWrapper = new OverlayContext(context, overlayResId);

      // No default styles are read here, so only a theme written in XML is applied again.
      ta = context.obtainStyledAttributes(attrs, themeAttrs);
      final int androidTheme = ta.getResourceId( /* index= */0, /* defValue= */0);
      final int theme = ta.getResourceId( /* index= */1, /* defValue= */0);
      ta.recycle();

      // Prefer the framework android:theme attribute; otherwise apply the app theme attribute.
      final int applyTheme = androidTheme != 0 ? androidTheme : theme;
      if (applyTheme != 0) {
        // Applied with force on top of the overlay, so the view's own theme wins over overlay
        // values.
        contextThemeWrapper.getTheme().applyStyle(applyTheme, true);
      }

      return contextThemeWrapper;
    }

    return context;
  }
}
