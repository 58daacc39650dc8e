/*
 * Inflates the main layout, a DrawerLayout holding a navigation drawer and the included main
 * content, and wraps that content in its own binding.
 */
package ui.binding;

import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.quadetec.talk.R;

/**
 * View binding of activity_main.xml.
 */
public final class ActivityMainBinding {
    @NonNull
    private final DrawerLayout rootView;
    @NonNull
    public final ContentMainBinding contentMain;
    @NonNull
    public final DrawerLayout drawerLayout;
    @NonNull
    public final NavigationView navigationView;

    private ActivityMainBinding(@NonNull DrawerLayout rootView) {
        this.rootView = rootView;
        // The included view is found by its include id and bound in place rather than inflated
        // again, so the content fields point into this same hierarchy. ContentMainBinding.bind
        // requires that view to be a CoordinatorLayout.
        this.contentMain = ContentMainBinding.bind(rootView.findViewById(R.id.contentMain));
        this.drawerLayout = rootView;
        this.navigationView = rootView.findViewById(R.id.navigationView);
    }

    @NonNull
    public DrawerLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return new ActivityMainBinding((DrawerLayout) inflater.inflate(R.layout.activity_main, null, false));
    }
}
