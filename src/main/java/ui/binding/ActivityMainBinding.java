package ui.binding;

import android.view.LayoutInflater;
import android.view.View;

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

    private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull ContentMainBinding contentMain,
                                @NonNull NavigationView navigationView) {
        this.rootView = rootView;
        this.contentMain = contentMain;
        this.drawerLayout = rootView;
        this.navigationView = navigationView;
    }

    @NonNull
    public DrawerLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_main, null, false));
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        return new ActivityMainBinding((DrawerLayout) rootView,
                ContentMainBinding.bind(rootView.findViewById(R.id.contentMain)),
                rootView.findViewById(R.id.navigationView));
    }
}
