package ui.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.quadetec.talk.R;

/** View binding of res/layout/activity_list_simple.xml (My Texts, My Speeches, Settings). */
public final class ActivityListSimpleBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final CoordinatorLayout coordinatorLayout;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final MaterialToolbar toolbar;

    private ActivityListSimpleBinding(@NonNull CoordinatorLayout rootView,
                                      @NonNull CoordinatorLayout coordinatorLayout,
                                      @NonNull RecyclerView recyclerView,
                                      @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.coordinatorLayout = coordinatorLayout;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityListSimpleBinding inflate(@NonNull LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_list_simple, null, false);
        return bind(root);
    }

    @NonNull
    public static ActivityListSimpleBinding bind(@NonNull View rootView) {
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        MaterialToolbar toolbar = rootView.findViewById(R.id.toolbar);
        return new ActivityListSimpleBinding(coordinatorLayout, coordinatorLayout, recyclerView, toolbar);
    }
}
