/*
 * Holds a text paint, a direction heuristic, a break strategy and a hyphenation frequency, built
 * either from those values or from framework PrecomputedText.Params. equals compares the paint
 * attribute by attribute rather than by identity, so separate paints with matching settings are
 * equal, while the direction heuristic is compared by reference. hashCode uses the same paint
 * attributes except font feature settings, which keeps equal objects hashing equally. toString
 * lists these values.
 */
package text.metrics;

import android.os.Build;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.Objects;

/**
 * Like {@link PrecomputedText.Params} this class holds parameters which
 * affect how the text are laid out (a.k.a layout parameters).
 */
public final class TextLayoutParams {

  /**
   * The text direction heuristic used to resolve text direction per-paragraph
   * based on unicode.
   */
  public final @NonNull TextDirectionHeuristic textDirection;

  /**
   * The break strategy used for line breaking.
   */
  public final int breakStrategy;

  /**
   * The hyphenation frequency used by the line breaker.
   */
  public final int hyphenationFrequency;

  /**
   * The paint is kept by reference, and equals, hashCode and toString read its values at call
   * time, so changing this paint later changes equality and the hash.
   */
  public final @NonNull TextPaint textPaint;

  public TextLayoutParams(
      @NonNull final TextPaint paint,
      @NonNull final TextDirectionHeuristic tdh,
      final int breakStrategy,
      final int hyphenationFrequency) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      new PrecomputedText.Params.Builder(paint)
          .setBreakStrategy(breakStrategy)
          .setHyphenationFrequency(hyphenationFrequency)
          .setTextDirection(tdh)
          .build();
    }

    textPaint = paint;
    textDirection = tdh;
    this.breakStrategy = breakStrategy;
    this.hyphenationFrequency = hyphenationFrequency;
  }

  /**
   * Copies all four values out of the framework params and can only be called on Q and later.
   */
  @RequiresApi(Build.VERSION_CODES.Q)
  public TextLayoutParams(final @NonNull PrecomputedText.Params param) {
    textPaint = param.getTextPaint();
    textDirection = param.getTextDirection();
    breakStrategy = param.getBreakStrategy();
    hyphenationFrequency = param.getHyphenationFrequency();
  }

  @Override
  public boolean equals(final Object o) {
    // An identity match returns true at once; null or any other type fails the instanceof check
    // and returns false.
    if (o == this) {
      return true;
    } else if (!(o instanceof TextLayoutParams)) {
      return false;
    }
    final TextLayoutParams other = (TextLayoutParams) o;

    // Float attributes are compared with ==, so they must match exactly. The typeface check treats
    // two nulls as equal, and TextUtils.equals does the same for font feature settings.
    return (breakStrategy == other.breakStrategy) &&
        (hyphenationFrequency == other.hyphenationFrequency) &&
        (textPaint.getTextSize() == other.textPaint.getTextSize()) &&
        (textPaint.getTextScaleX() == other.textPaint.getTextScaleX()) &&
        (textPaint.getTextSkewX() == other.textPaint.getTextSkewX()) &&
        (textPaint.getLetterSpacing() == other.textPaint.getLetterSpacing()) &&
        (textPaint.isElegantTextHeight() == other.textPaint.isElegantTextHeight()) &&
        TextUtils.equals(textPaint.getFontFeatureSettings(), other.textPaint.getFontFeatureSettings()) &&
        (textPaint.getFlags() == other.textPaint.getFlags()) &&
        (textPaint.getTextLocales().equals(other.textPaint.getTextLocales())) &&
        (textPaint.getTypeface() == null ? other.textPaint.getTypeface() == null : textPaint.getTypeface().equals(other.textPaint.getTypeface())) &&
        (textDirection == other.textDirection);
  }

  @Override
  public int hashCode() {
    // Font feature settings are left out here; this only allows more collisions, because objects
    // that equals accepts still produce the same hash.
    return Objects.hash(
        textPaint.getTextSize(),
        textPaint.getTextScaleX(),
        textPaint.getTextSkewX(),
        textPaint.getLetterSpacing(),
        textPaint.getFlags(),
        textPaint.getTextLocales(),
        textPaint.getTypeface(),
        textPaint.isElegantTextHeight(),
        textDirection,
        breakStrategy,
        hyphenationFrequency);
  }

  @Override
  public @NonNull String toString() {
    // The output covers variation settings, which equals ignores, but leaves out font feature
    // settings and flags, which equals compares; an example is {textSize=14.0, textScaleX=1.0,
    // ...}.
    final StringBuilder builder = new StringBuilder("{");
    builder.append("textSize=" + textPaint.getTextSize());
    builder.append(", textScaleX=" + textPaint.getTextScaleX());
    builder.append(", textSkewX=" + textPaint.getTextSkewX());
    builder.append(", letterSpacing=" + textPaint.getLetterSpacing());
    builder.append(", elegantTextHeight=" + textPaint.isElegantTextHeight());
    builder.append(", textLocale=" + textPaint.getTextLocales());
    builder.append(", typeface=" + textPaint.getTypeface());
    builder.append(", variationSettings=" + textPaint.getFontVariationSettings());
    builder.append(", textDir=" + textDirection);
    builder.append(", breakStrategy=" + breakStrategy);
    builder.append(", hyphenationFrequency=" + hyphenationFrequency);
    builder.append("}");
    return builder.toString();
  }
}
