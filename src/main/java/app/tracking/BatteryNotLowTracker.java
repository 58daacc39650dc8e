package app.tracking;

import z0.j_2;

public abstract class BatteryNotLowTracker {

    /**
     * Tag computed once at class load. Every getTag call shares it.
     */
    private static final String TAG = j_2.i("BatteryNotLowTracker");

    public static final String getTag() {
        return TAG;
    }
}
