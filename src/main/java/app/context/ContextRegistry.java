/*
 * Keeps the latest Context and passes it to registered listeners. setContext stores it and calls
 * each listener already added. A listener added later is called at once if a context is present.
 * clearContext only drops the stored value.
 */
package app.context;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ContextRegistry {

  private volatile Context context;
  private final Set<OnContextAvailableListener> listeners = new CopyOnWriteArraySet<>();

  public void setContext(Context context) {
    this.context = context;
    for (OnContextAvailableListener l: this.listeners) {
      l.onContextAvailable(context);
    }
  }

  public void clearContext() {
    this.context = null;
  }

  public void addListener(OnContextAvailableListener listener) {
    // Read into a local once, so a concurrent clearContext cannot null it between the check and
    // the call.
    Context context = this.context;
    if (context != null) {
      listener.onContextAvailable(context);
    }
    this.listeners.add(listener);
  }
}
