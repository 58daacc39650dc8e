package app.tracking;

import z0.j_2;

public abstract class ConstraintTracker {
    /**
     * Tag computed once when the class loads. getTag returns that value.
     */
    private static final String TAG = j_2.i("ConstraintTracker");

    public static final String getTag() {
        return TAG;
    }
}
