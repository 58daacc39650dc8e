package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.lang.ref.WeakReference;

/** Helper class for drawing text in {@link Drawable}s. */
public class p_2 {
  /**
   * Text appearances are applied to this one paint, so every measurement reads its current
   * typeface and size.
   */
  private final TextPaint a = new TextPaint(Paint.ANTI_ALIAS_FLAG);

  private final y4.f_2 b =
      new y4.f_2() {
        @Override
        public void a(int ascentDelta) {
          // An ascent change always invalidates the cached width and asks the delegate to measure
          // and draw again.
          p_2.this.e = true;
          b_2 delegate = p_2.this.f.get();
          if (delegate != null) {
            delegate.a();
          }
        }

        @Override
        public void b(Typeface textPaintFont, boolean fontResolvedSynchronously) {
          // A font delivered synchronously neither marks the cache dirty nor notifies the
          // delegate; only a later delivery does both.
          if (fontResolvedSynchronously) {
            return;
          }
          p_2.this.e = true;
          b_2 delegate = p_2.this.f.get();
          if (delegate != null) {
            delegate.a();
          }
        }
      };

  /**
   * Starts dirty so the first call to g measures before returning a value.
   */
  private boolean e = true;
  private WeakReference<b_2> f = new WeakReference<>(null);

  private y4.d_2 g;
  private float c;

  private float d;

  /** Interface to communicate with a drawable which uses {@link p_2}. */
  public interface b_2 {
    /** Called when the text needs to be measured and drawn again. */
    void a();
    /** Get drawable's state. */
    int[] getState();
    /** Change drawable's state. */
    boolean onStateChange(int[] state);
  }

  public p_2(b_2 delegate) {
    i(delegate);
  }

  private float c(String text) {
    // Null text measures as 0. Font metrics report ascent as negative, so the magnitude is used as
    // the height.
    return text == null ? 0 : Math.abs(this.a.getFontMetrics().ascent);
  }

  private float d(CharSequence text) {
    return text == null ? 0 : this.a.measureText(text, 0, text.length());
  }

  private void h(String text) {
    c = d(text);
    d = c(text);
    e = false;
  }

  public y4.d_2 e() {
    return g;
  }

  /**
   * Get the {@code TextPaint} used by this class.
   *
   * @return the {@code TextPaint} used by this class
   */
  public TextPaint f() {
    return a;
  }

  /**
   * While clean, the cached width is returned and the text argument is ignored, so new text needs
   * k(true) first.
   */
  public float g(String text) {
    if (!e) {
      return c;
    }

    h(text);
    return c;
  }

  public void i(b_2 delegate) {
    f = new WeakReference<>(delegate);
  }

  /** Change text appearance for the text in this drawable. */
  public void j(y4.d_2 textAppearance, Context context) {
    // Reference comparison, so passing the same appearance again does nothing. Null clears it but
    // still notifies the delegate.
    if (this.g != textAppearance) {
      this.g = textAppearance;
      if (textAppearance != null) {
        textAppearance.o(context, a, b);
        b_2 delegate = f.get();
        if (delegate != null) {
          // Set after o and before n, so n runs with the delegate's current drawable state.
          a.drawableState = delegate.getState();
        }
        textAppearance.n(context, a, b);
        e = true;
      }

      b_2 delegate = f.get();
      if (delegate != null) {
        delegate.a();
        delegate.onStateChange(delegate.getState());
      }
    }
  }

  public void k(boolean dirty) {
    this.e = dirty;
  }

  public void l(Context context) {
    // Requires j to have set a non-null appearance first.
    g.n(context, a, b);
  }
}
