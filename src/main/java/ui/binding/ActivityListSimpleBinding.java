/*
 * Inflates a layout whose root is a CoordinatorLayout and holds that root with the toolbar and
 * RecyclerView found beneath it.
 */
package ui.binding;

import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.quadetec.talk.R;

/**
 * View binding of activity_list_simple.xml (My Texts, My Speeches, Settings).
 */
public final class ActivityListSimpleBinding {
    @NonNull
    private final CoordinatorLayout rootView;
    @NonNull
    public final CoordinatorLayout coordinatorLayout;
    @NonNull
    public final MaterialToolbar toolbar;
    @NonNull
    public final RecyclerView recyclerView;

    private ActivityListSimpleBinding(@NonNull CoordinatorLayout rootView) {
        this.rootView = rootView;
        // The root is the coordinator itself, so coordinatorLayout and getRoot() are one object,
        // not a child view. Either can be used where a CoordinatorLayout is wanted.
        this.coordinatorLayout = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.recyclerView = rootView.findViewById(R.id.recyclerView);
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityListSimpleBinding inflate(@NonNull LayoutInflater inflater) {
        // The inflated root must be a CoordinatorLayout, or the cast throws ClassCastException.
        return new ActivityListSimpleBinding((CoordinatorLayout) inflater.inflate(R.layout.activity_list_simple, null, false));
    }
}
