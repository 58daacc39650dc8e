/*
 * Holds one log tag, prefixed by Logger.tagWithPrefix and built once at class load.
 */
package app.tracking;

import androidx.work.Logger;

public abstract class StorageNotLowTracker {
    private static final String TAG = Logger.tagWithPrefix("StorageNotLowTracker");

    public static final String getTag() {
        return TAG;
    }
}
