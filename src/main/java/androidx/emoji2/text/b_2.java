package androidx.emoji2.text;

import android.text.PrecomputedText;
import android.text.TextPaint;

/** Builds the platform's PrecomputedText.Params for TextLayoutParams. */
public final class b_2 {

    public static PrecomputedText.Params.Builder h(TextPaint paint) {
      return new PrecomputedText.Params.Builder(paint);
    }

    public static PrecomputedText.Params p(PrecomputedText.Params.Builder builder) {
      return builder.build();
    }
  }
