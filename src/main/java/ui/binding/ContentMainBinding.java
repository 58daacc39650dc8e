/*
 * Wraps a main content view that is already inflated, rather than inflating one, and holds the
 * views found under it by id. ActivityMainBinding builds it from its included contentMain view.
 */
package ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quadetec.talk.R;

/**
 * View binding of content_main.xml, included in activity_main.xml as contentMain.
 */
public final class ContentMainBinding {
    @NonNull
    private final CoordinatorLayout rootView;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final FloatingActionButton speakButton;
    @NonNull
    public final EditText editText;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final FrameLayout contentView;
    @NonNull
    public final FrameLayout mainContent;
    @NonNull
    public final BottomAppBar bottomAppBar;

    /**
     * Lookups search only this root's subtree, so the toolbar found here is the one inside the
     * content, not any in the surrounding drawer layout.
     */
    private ContentMainBinding(@NonNull CoordinatorLayout rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.speakButton = rootView.findViewById(R.id.speakButton);
        this.editText = rootView.findViewById(R.id.editText);
        this.progressBar = rootView.findViewById(R.id.progressBar);
        this.contentView = rootView.findViewById(R.id.contentView);
        this.mainContent = rootView.findViewById(R.id.mainContent);
        this.bottomAppBar = rootView.findViewById(R.id.bottomAppBar);
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * bind takes a view that already exists and casts it; a view that is not a CoordinatorLayout
     * throws ClassCastException. No views are created or attached here.
     */
    @NonNull
    public static ContentMainBinding bind(@NonNull View rootView) {
        return new ContentMainBinding((CoordinatorLayout) rootView);
    }
}
