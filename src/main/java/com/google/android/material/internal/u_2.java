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

import androidx.core.view.a0_2;
import androidx.core.view.i2_2;
import androidx.core.view.l0_2;
import androidx.core.view.l1_2;

/** Utility class for views. */
public abstract class u_2 {

  /** Listener for window insets that also receives a copy of the view's initial padding. */
  public interface d_2 {
    l1_2 a(
          View view,
          l1_2 insets,
          e_2 padding
    );
  }

  /**
   * A forced request uses the insets controller when one exists. Otherwise it falls back to an
   * implicit soft-input request.
   */
  public static void m(final View view, boolean forced) {
    if (forced) {
      i2_2 windowInsetsController =
            l0_2.L(view);
      if (windowInsetsController != null) {
        windowInsetsController.c(l1_2.m_2.a());
        return;
      }
    }
    InputMethodManager inputMethodManager = f(view);
    inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
  }

  private static InputMethodManager f(final View view) {
    return (InputMethodManager) androidx.core.content.a_2.g(view.getContext(), InputMethodManager.class);
  }

  private static void i(final View view, boolean forced) {
    m(view, forced);
  }

  public static void l(final View view, boolean forced) {
    view.requestFocus();
    // Posted so it runs on a later pass of the view's message queue, after the focus request.
    view.post(() -> i(view, forced));
  }

  /** Returns the view's background color if its background is a {@link ColorDrawable}, otherwise null. */
  public static Integer e(View view) {
    if (!(view.getBackground() instanceof ColorDrawable)) {
      return null;
    }

    return ((ColorDrawable) view.getBackground()).getColor();
  }

  /** Returns the accumulated elevation of the view's parent views. */
  public static float g(View view) {
    float elevation = 0f;
    // Sums ancestor elevations only, excluding the view itself. It stops at the first parent that
    // is not a View.
    for (ViewParent p = view.getParent(); p instanceof View; p = p.getParent()) {
      elevation += l0_2.w((View) p);
    }
    return elevation;
  }

  public static boolean h(View view) {
    return l0_2.B(view) == View.LAYOUT_DIRECTION_RTL;
  }

  public static PorterDuff.Mode j(int value, PorterDuff.Mode defaultMode) {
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
      // Any value not listed above returns defaultMode.
      default:
        return defaultMode;
    }
  }

  public static void k(View view) {
    // If the view is not yet attached, the call waits for attachment. The listener removes itself,
    // so it runs once.
    if (l0_2.T(view)) {
      l0_2.n0(view);
    } else {
      view.addOnAttachStateChangeListener(
          new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
              v.removeOnAttachStateChangeListener(this);
              l0_2.n0(v);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {}
          });
    }
  }

  /** Converts a value in dp to pixels. */
  public static float d(Context context, int dp) {
    // Scales by display density. For example, 16 dp at density 2.0 gives 32 px.
    return TypedValue.applyDimension(
          TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
  }

  /** Container class for a view's padding. */
  public static class e_2 {
    public int a;
    public int b;
    public int c;
    public int d;

    public e_2(int left, int top, int right, int bottom) {
      this.a = left;
      this.b = top;
      this.c = right;
      this.d = bottom;
    }

    /**
     * Copy constructor, so each insets pass can start from the initial padding without changing
     * it.
     */
    public e_2(e_2 other) {
      this.a = other.a;
      this.b = other.b;
      this.c = other.c;
      this.d = other.d;
    }

    public void a(View view) {
      l0_2.H0(view, a, b, c, d);
    }
  }

  public static void b(
        View view,
        AttributeSet attrs,
        int defStyleAttr,
        int defStyleRes,
        d_2 onApplyInsetsListener
  ) {
    TypedArray viewAttrs = view.getContext().obtainStyledAttributes(attrs, k4.k_2.v2, defStyleAttr, defStyleRes);
    boolean paddingBottomSystemWindowInsets = viewAttrs.getBoolean(k4.k_2.w2, false);
    boolean paddingLeftSystemWindowInsets = viewAttrs.getBoolean(k4.k_2.x2, false);
    boolean paddingRightSystemWindowInsets = viewAttrs.getBoolean(k4.k_2.y2, false);
    // The three flags are read before recycling and captured by the listener below.
    viewAttrs.recycle();

    c(
          view,
          new d_2() {
            @Override
            public l1_2 a(
                  View view, l1_2 insets, e_2 padding) {
              // The padding is a fresh copy per dispatch. Insets are therefore added to the
              // initial padding, not stacked across dispatches: left 16 plus inset 24 gives 40
              // every time.
              if (paddingBottomSystemWindowInsets) {
                padding.d += insets.i();
              }

              boolean isRtl = h(view);
              if (paddingLeftSystemWindowInsets) {
                // In RTL the left and right flags swap which padding side receives the inset.
                if (isRtl) {
                  padding.c += insets.j();
                } else {
                  padding.a += insets.j();
                }
              }
              if (paddingRightSystemWindowInsets) {
                if (isRtl) {
                  padding.a += insets.k();
                } else {
                  padding.c += insets.k();
                }
              }
              // Padding is applied before the optional listener runs, and the listener receives
              // the adjusted copy.
              padding.a(view);
              return onApplyInsetsListener != null
                    ? onApplyInsetsListener.a(view, insets, padding)
                    : insets;
            }
          });
  }

  public static void c(View view, d_2 onApplyInsetsListener) {
    // Captured once, at registration.
    final e_2 initialPadding =
          new e_2(
                l0_2.G(view),
                view.getPaddingTop(),
                l0_2.F(view),
                view.getPaddingBottom());
    l0_2.G0(
          view,
          new a0_2() {
            @Override
            public l1_2 a(
                  View view, l1_2 insets) {
              // Each dispatch gets its own copy of the initial padding.
              return onApplyInsetsListener.a(
                    view, insets, new e_2(initialPadding));
            }
          });

    k(view);
  }
}
