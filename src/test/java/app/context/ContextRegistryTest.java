/*
 * Checks that a listener added while a context is set hears it at once, and that every listener
 * hears each later setContext.
 */
package app.context;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContextRegistryTest {

  @Test
  public void lateListenerGetsCurrentContextAndLaterOnes() {
    Context context = RuntimeEnvironment.getApplication();
    ContextRegistry registry = new ContextRegistry();
    List<Context> seen = new ArrayList<>();
    registry.setContext(context);
    registry.addListener(seen::add);
    registry.clearContext();
    // No context is set here, so this listener is not called yet. The next setContext calls both
    // listeners in the order they were added, giving context and then null.
    registry.addListener(c -> seen.add(null));
    registry.setContext(context);
    assertEquals(3, seen.size());
    assertEquals(context, seen.get(0));
    assertEquals(context, seen.get(1));
    assertEquals(null, seen.get(2));
  }
}
