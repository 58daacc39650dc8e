package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

/** Helper class for drawing text in {@link Drawable}s. */
public class p_2 {
  /**
   * Text appearances are applied to this one paint, so every measurement reads its current
   * typeface and size.
   */
  private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

  private final TextAppearanceFontCallback fontCallback =
      new TextAppearanceFontCallback() {
        @Override
        public void onFontRetrievalFailed(int ascentDelta) {
          // An ascent change always invalidates the cached width and asks the delegate to measure
          // and draw again.
          p_2.this.textSizeDirty = true;
          TextDrawableDelegate delegate = p_2.this.delegate.get();
          if (delegate != null) {
            delegate.onTextSizeChange();
          }
        }

        @Override
        public void onFontRetrieved(Typeface textPaintFont, boolean fontResolvedSynchronously) {
          // A font delivered synchronously neither marks the cache dirty nor notifies the
          // delegate; only a later delivery does both.
          if (fontResolvedSynchronously) {
            return;
          }
          p_2.this.textSizeDirty = true;
          TextDrawableDelegate delegate = p_2.this.delegate.get();
          if (delegate != null) {
            delegate.onTextSizeChange();
          }
        }
      };

  /**
   * Starts dirty so the first call to getTextWidth measures before returning a value.
   */
  private boolean textSizeDirty = true;
  private WeakReference<TextDrawableDelegate> delegate = new WeakReference<>(null);

  private TextAppearance textAppearance;
  private float textWidth;

  private float textHeight;

  /** Interface to communicate with a drawable which uses {@link p_2}. */
  public interface TextDrawableDelegate {
    /** Called when the text needs to be measured and drawn again. */
    void onTextSizeChange();
    /** Get drawable's state. */
    int[] getState();
    /** Change drawable's state. */
    boolean onStateChange(int[] state);
  }

  public p_2(TextDrawableDelegate delegate) {
    setDelegate(delegate);
  }

  private float calculateTextHeight(String text) {
    // Null text measures as 0. Font metrics report ascent as negative, so the magnitude is used as
    // the height.
    return text == null ? 0 : Math.abs(this.textPaint.getFontMetrics().ascent);
  }

  private float calculateTextWidth(CharSequence text) {
    return text == null ? 0 : this.textPaint.measureText(text, 0, text.length());
  }

  private void refreshTextDimens(String text) {
    textWidth = calculateTextWidth(text);
    textHeight = calculateTextHeight(text);
    textSizeDirty = false;
  }

  public TextAppearance getTextAppearance() {
    return textAppearance;
  }

  /**
   * Get the {@code TextPaint} used by this class.
   *
   * @return the {@code TextPaint} used by this class
   */
  public TextPaint getTextPaint() {
    return textPaint;
  }

  /**
   * While clean, the cached width is returned and the text argument is ignored, so new text needs
   * setTextWidthDirty(true) first.
   */
  public float getTextWidth(String text) {
    if (!textSizeDirty) {
      return textWidth;
    }

    refreshTextDimens(text);
    return textWidth;
  }

  public void setDelegate(TextDrawableDelegate delegate) {
    this.delegate = new WeakReference<>(delegate);
  }

  /** Change text appearance for the text in this drawable. */
  public void setTextAppearance(TextAppearance textAppearance, Context context) {
    // Reference comparison, so passing the same appearance again does nothing. Null clears it but
    // still notifies the delegate.
    if (this.textAppearance != textAppearance) {
      this.textAppearance = textAppearance;
      if (textAppearance != null) {
        textAppearance.updateMeasureState(context, textPaint, fontCallback);
        TextDrawableDelegate delegate = this.delegate.get();
        if (delegate != null) {
          // Set after updateMeasureState and before updateDrawState, so updateDrawState runs with the delegate's current drawable state.
          textPaint.drawableState = delegate.getState();
        }
        textAppearance.updateDrawState(context, textPaint, fontCallback);
        textSizeDirty = true;
      }

      TextDrawableDelegate delegate = this.delegate.get();
      if (delegate != null) {
        delegate.onTextSizeChange();
        delegate.onStateChange(delegate.getState());
      }
    }
  }

  public void setTextWidthDirty(boolean dirty) {
    this.textSizeDirty = dirty;
  }

  public void updateTextPaintDrawState(Context context) {
    // Requires setTextAppearance to have set a non-null appearance first.
    textAppearance.updateDrawState(context, textPaint, fontCallback);
  }
}
