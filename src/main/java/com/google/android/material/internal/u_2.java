/*
 * Groups static view helpers: showing the soft keyboard, reading a plain background color, summing
 * ancestor elevation, checking layout direction, mapping an int to a PorterDuff mode, converting
 * dp to pixels, and turning window insets into padding. The inset path runs in two layers: the
 * overload that reads styled attributes builds a listener that adds the chosen insets to a padding
 * copy, applies it, then passes on to the caller's listener. The two-argument overload captures
 * the view's padding once, hands each inset pass a fresh copy, and asks for insets now or once the
 * view is attached.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;

import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.R;

/** Utility class for views. */
public abstract class u_2 {

  /** Listener for window insets that also receives a copy of the view's initial padding. */
  public interface OnApplyWindowInsetsListener {
    /**
     * The padding argument is a fresh copy of the view's padding from when the listener was
     * installed, so changes to it do not carry over to the next pass.
     */
    WindowInsetsCompat onApplyWindowInsets(
          View view,
          WindowInsetsCompat insets,
          RelativePadding padding
    );
  }

  public static void showKeyboard(final View view, boolean forced) {
    // The insets controller path is tried only when forced; otherwise, or when the view has no
    // controller, the call falls through to the input method manager with SHOW_IMPLICIT.
    if (forced) {
      WindowInsetsControllerCompat windowInsetsController =
            ViewCompat.getWindowInsetsController(view);
      if (windowInsetsController != null) {
        windowInsetsController.show(WindowInsetsCompat.Type.ime());
        return;
      }
    }
    InputMethodManager inputMethodManager = getInputMethodManager(view);
    inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
  }

  private static InputMethodManager getInputMethodManager(final View view) {
    return androidx.core.content.ContextCompat.getSystemService(view.getContext(), InputMethodManager.class);
  }

  private static void showKeyboardWhenPosted(final View view, boolean forced) {
    showKeyboard(view, forced);
  }

  /**
   * Focus is requested at once, while showing the keyboard is posted to the view's queue, so it
   * runs in a later pass after the focus change.
   */
  public static void requestFocusAndShowKeyboard(final View view, boolean forced) {
    view.requestFocus();
    view.post(() -> showKeyboardWhenPosted(view, forced));
  }

  /** Returns the view's background color if its background is a {@link ColorDrawable}, otherwise null. */
  public static Integer getBackgroundColor(View view) {
    if (!(view.getBackground() instanceof ColorDrawable)) {
      return null;
    }

    return ((ColorDrawable) view.getBackground()).getColor();
  }

  /** Returns the accumulated elevation of the view's parent views. */
  public static float getParentAbsoluteElevation(View view) {
    float elevation = 0f;
    // The walk stops at the first parent that is not a View, and the view's own elevation is left
    // out; parents at 2 and 4 give 6.
    for (ViewParent p = view.getParent(); p instanceof View; p = p.getParent()) {
      elevation += ViewCompat.getElevation((View) p);
    }
    return elevation;
  }

  public static boolean isLayoutRtl(View view) {
    return ViewCompat.getLayoutDirection(view) == View.LAYOUT_DIRECTION_RTL;
  }

  /**
   * Only the six listed values map to a mode: 3 returns SRC_OVER and 16 returns ADD, while any
   * other value, such as 7, returns defaultMode unchanged.
   */
  public static PorterDuff.Mode parseTintMode(int value, PorterDuff.Mode defaultMode) {
    switch (value) {
      case 3:
        return PorterDuff.Mode.SRC_OVER;
      case 5:
        return PorterDuff.Mode.SRC_IN;
      case 9:
        return PorterDuff.Mode.SRC_ATOP;
      case 14:
        return PorterDuff.Mode.MULTIPLY;
      case 15:
        return PorterDuff.Mode.SCREEN;
      case 16:
        return PorterDuff.Mode.ADD;
      default:
        return defaultMode;
    }
  }

  public static void requestApplyInsetsWhenAttached(View view) {
    if (ViewCompat.isAttachedToWindow(view)) {
      ViewCompat.requestApplyInsets(view);
    } else {
      view.addOnAttachStateChangeListener(
          new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
              // The listener removes itself before requesting insets, so it fires on the first
              // attach only.
              v.removeOnAttachStateChangeListener(this);
              ViewCompat.requestApplyInsets(v);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {}
          });
    }
  }

  /** Converts a value in dp to pixels. */
  public static float dpToPx(Context context, int dp) {
    // The result depends on the display density; at density 2.0, 8 dp gives 16.0 px.
    return TypedValue.applyDimension(
          TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
  }

  /** Container class for a view's padding. */
  public static class RelativePadding {
    public int start;
    public int top;
    public int end;
    public int bottom;

    public RelativePadding(int start, int top, int end, int bottom) {
      this.start = start;
      this.top = top;
      this.end = end;
      this.bottom = bottom;
    }

    /**
     * Copies all four fields, so later changes to the copy leave the source untouched.
     */
    public RelativePadding(RelativePadding other) {
      this.start = other.start;
      this.top = other.top;
      this.end = other.end;
      this.bottom = other.bottom;
    }

    public void applyToView(View view) {
      ViewCompat.setPaddingRelative(view, start, top, end, bottom);
    }
  }

  public static void doOnApplyWindowInsets(
        View view,
        AttributeSet attrs,
        int defStyleAttr,
        int defStyleRes,
        OnApplyWindowInsetsListener onApplyInsetsListener
  ) {
    // The three flags are read and the TypedArray is recycled before the listener is installed, so
    // the listener only captures plain booleans.
    TypedArray viewAttrs = view.getContext().obtainStyledAttributes(attrs, R.styleable.Insets, defStyleAttr, defStyleRes);
    boolean paddingBottomSystemWindowInsets = viewAttrs.getBoolean(R.styleable.Insets_paddingBottomSystemWindowInsets, false);
    boolean paddingLeftSystemWindowInsets = viewAttrs.getBoolean(R.styleable.Insets_paddingLeftSystemWindowInsets, false);
    boolean paddingRightSystemWindowInsets = viewAttrs.getBoolean(R.styleable.Insets_paddingRightSystemWindowInsets, false);
    viewAttrs.recycle();

    doOnApplyWindowInsets(
          view,
          new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(
                  View view, WindowInsetsCompat insets, RelativePadding padding) {
              if (paddingBottomSystemWindowInsets) {
                padding.bottom += insets.getSystemWindowInsetBottom();
              }

              // Left and right are physical sides but the padding is relative, so in RTL the left
              // inset goes to end and the right inset to start.
              boolean isRtl = isLayoutRtl(view);
              if (paddingLeftSystemWindowInsets) {
                if (isRtl) {
                  padding.end += insets.getSystemWindowInsetLeft();
                } else {
                  // In LTR, a start padding of 8 and a left inset of 24 give a start padding of
                  // 32.
                  padding.start += insets.getSystemWindowInsetLeft();
                }
              }
              if (paddingRightSystemWindowInsets) {
                if (isRtl) {
                  padding.start += insets.getSystemWindowInsetRight();
                } else {
                  padding.end += insets.getSystemWindowInsetRight();
                }
              }
              padding.applyToView(view);
              // When no caller listener is given, the insets come back as they were passed in.
              return onApplyInsetsListener != null
                    ? onApplyInsetsListener.onApplyWindowInsets(view, insets, padding)
                    : insets;
            }
          });
  }

  public static void doOnApplyWindowInsets(View view, OnApplyWindowInsetsListener onApplyInsetsListener) {
    final RelativePadding initialPadding =
          new RelativePadding(
                ViewCompat.getPaddingStart(view),
                view.getPaddingTop(),
                ViewCompat.getPaddingEnd(view),
                view.getPaddingBottom());
    ViewCompat.setOnApplyWindowInsetsListener(
          view,
          new androidx.core.view.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(
                  View view, WindowInsetsCompat insets) {
              // Each pass gets a new copy of the padding captured at install time, so insets are
              // added to the original padding each time instead of piling up.
              return onApplyInsetsListener.onApplyWindowInsets(
                    view, insets, new RelativePadding(initialPadding));
            }
          });

    // Without this request a view that is already attached might not get an inset pass until
    // something else asks for one.
    requestApplyInsetsWhenAttached(view);
  }
}
