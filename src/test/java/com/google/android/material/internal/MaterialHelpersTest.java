/*
 * Checks, under Robolectric, what the tests expect of helpers in Material's internal package: a
 * cached text width, dp and tint-mode conversion, and padding grown by window insets.
 */
package com.google.android.material.internal;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import com.google.android.material.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaterialHelpersTest {

  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void textWidthIsMeasuredThenCachedUntilDirty() {
    p_2 helper = new p_2(null);
    helper.getTextPaint().setTextSize(40);
    float hello = helper.getTextPaint().measureText("Hello");
    assertEquals(hello, helper.getTextWidth("Hello"), 0.01f);
    // The second call still gives the width of "Hello". The measured width is kept until
    // setTextWidthDirty(true), after which the new text is measured.
    assertEquals(hello, helper.getTextWidth("Hello, world"), 0.01f);
    helper.setTextWidthDirty(true);
    assertEquals(helper.getTextPaint().measureText("Hello, world"),
        helper.getTextWidth("Hello, world"), 0.01f);
  }

  @Test
  public void convertsDpAndTintModes() {
    float density = context.getResources().getDisplayMetrics().density;
    // 16 dp is 16 times the display density, for example 32 px at density 2.
    assertEquals(16 * density, u_2.dpToPx(context, 16), 0.01f);
    assertEquals(PorterDuff.Mode.SRC_IN, u_2.parseTintMode(5, null));
    // Code 5 is expected to give SRC_IN, while code 7 gives back the default passed as the second
    // argument, here DST.
    assertEquals(PorterDuff.Mode.DST, u_2.parseTintMode(7, PorterDuff.Mode.DST));
  }

  @Test
  public void addsSystemWindowInsetsToInitialPaddingOnEachDispatch() {
    View view = new View(context);
    view.setPadding(16, 2, 8, 4);
    u_2.doOnApplyWindowInsets(view,
        Robolectric.buildAttributeSet()
            .addAttribute(R.attr.paddingLeftSystemWindowInsets, "true")
            .addAttribute(R.attr.paddingBottomSystemWindowInsets, "true")
            .build(), 0, 0, null);
    WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
        .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(24, 0, 30, 10))
        .build();
    ViewCompat.dispatchApplyWindowInsets(view, insets);
    ViewCompat.dispatchApplyWindowInsets(view, insets);
    // Only left and bottom are flagged. With initial padding 16,2,8,4 and insets 24,0,30,10, left
    // becomes 16+24 = 40 and bottom 4+10 = 14, while top and right keep 2 and 8. The second
    // dispatch adds to the initial padding, so left stays 40, not 64.
    assertEquals(40, view.getPaddingLeft());
    assertEquals(2, view.getPaddingTop());
    assertEquals(8, view.getPaddingRight());
    assertEquals(14, view.getPaddingBottom());
  }
}
