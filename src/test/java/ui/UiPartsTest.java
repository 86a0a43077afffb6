/*
 * Checks three pieces of the text UI under Robolectric. It covers which paint fields
 * TextLayoutParams equality depends on, when ThemeOverlayUtils.wrapWithOverlay wraps a context or
 * returns it as is, and how LineHeightTextView takes its line height from a text appearance unless
 * a theme overlay turns that off.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Color;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import com.mitara.ai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import text.metrics.TextLayoutParams;
import theme.overlay.ThemeOverlayUtils;
import ui.text.LineHeightTextView;
import wrapper.OverlayContext;

@RunWith(RobolectricTestRunner.class)
public class UiPartsTest {
    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void layoutParamsIgnoreColourButNotSize() {
        // The two paints differ only in colour, so the params must match in equals, hashCode and
        // toString. Flipping elegant text height, or changing text size, must break equality.
        TextPaint red = new TextPaint();
        red.setColor(Color.RED);
        TextPaint blue = new TextPaint() { // Robolectric's paint keeps no elegant height of its own
            // Starts from red's value so both paints agree until the flip.
            boolean elegant = red.isElegantTextHeight();
            @Override public void setElegantTextHeight(boolean on) { elegant = on; }
            @Override public boolean isElegantTextHeight() { return elegant; }
        };
        blue.setColor(Color.BLUE);
        TextLayoutParams a = new TextLayoutParams(red, TextDirectionHeuristics.RTL, 0, 0);
        TextLayoutParams b = new TextLayoutParams(blue, TextDirectionHeuristics.RTL, 0, 0);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertEquals(a.toString(), b.toString());
        blue.setElegantTextHeight(!red.isElegantTextHeight());
        assertNotEquals(a, b);
        blue.setElegantTextHeight(red.isElegantTextHeight());
        blue.setTextSize(40);
        assertNotEquals(a, b);
    }

    @Test
    public void overlayIsAppliedOnce() {
        // An attribute set naming the NoLineHeight overlay through materialThemeOverlay.
        AttributeSet withOverlay = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.materialThemeOverlay, "@style/ThemeOverlay.Mas.NoLineHeight").build();
        Context wrapped = ThemeOverlayUtils.wrapWithOverlay(context, withOverlay, 0, 0);
        assertEquals(R.style.ThemeOverlay_Mas_NoLineHeight, ((OverlayContext) wrapped).themeResId);
        // Wrapping an already wrapped context with the same overlay returns it unchanged. An
        // attribute set without an overlay returns the original context.
        assertSame(wrapped, ThemeOverlayUtils.wrapWithOverlay(wrapped, withOverlay, 0, 0));
        assertSame(context, ThemeOverlayUtils.wrapWithOverlay(context, Robolectric.buildAttributeSet().build(), 0, 0));
    }

    @Test
    public void lineHeightComesFromTheTextAppearanceUnlessTurnedOff() {
        // 30sp converted to pixels and rounded; this is the line height the test expects from the
        // Tall appearance.
        int tall = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30,
            context.getResources().getDisplayMetrics()));
        LineHeightTextView view = new LineHeightTextView(context, null, 0);
        view.setTextAppearance(context, R.style.TextAppearance_Mas_Tall);
        assertEquals(tall, view.getLineHeight());

        // Under the NoLineHeight overlay, applying the same appearance leaves the line height as
        // it was, and that height differs from the 30sp value.
        Context off = new ContextThemeWrapper(context, R.style.ThemeOverlay_Mas_NoLineHeight);
        LineHeightTextView own = new LineHeightTextView(off, null, 0);
        int before = own.getLineHeight();
        own.setTextAppearance(off, R.style.TextAppearance_Mas_Tall);
        assertEquals(before, own.getLineHeight());
        assertNotEquals(tall, before);
    }
}
