package app.tracking;

import z0.j_2;

public abstract class BroadcastReceiverConstraintTracker {
    /**
     * Abbreviated name is 22 characters. The tag is computed once at class load.
     */
    private static final String TAG = j_2.i("BrdcstRcvrCnstrntTrckr");

    public static final String getTag() {
        return TAG;
    }
}
