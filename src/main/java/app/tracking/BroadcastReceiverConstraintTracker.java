/*
 * Holds one abbreviated log tag, prefixed by Logger.tagWithPrefix and built once at class load.
 */
package app.tracking;

import androidx.work.Logger;

public abstract class BroadcastReceiverConstraintTracker {
    private static final String TAG = Logger.tagWithPrefix("BrdcstRcvrCnstrntTrckr");

    public static final String getTag() {
        return TAG;
    }
}
