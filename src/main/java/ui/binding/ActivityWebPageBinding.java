/*
 * Inflates the web page screen's layout and holds its toolbar, the WebView and a ProgressBar, all
 * looked up under the root CoordinatorLayout.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.quadetec.talk.R;

/**
 * View binding of activity_web_page.xml.
 */
public final class ActivityWebPageBinding {
    @NonNull
    private final CoordinatorLayout rootView;
    @NonNull
    public final CoordinatorLayout coordinatorLayout;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final WebView webView;
    @NonNull
    public final ProgressBar progressBar;

    /**
     * Each child id must exist in the layout, as findViewById returns null for a missing one.
     */
    private ActivityWebPageBinding(@NonNull CoordinatorLayout rootView) {
        this.rootView = rootView;
        // The root is the coordinator, so coordinatorLayout and rootView name the same object.
        this.coordinatorLayout = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.webView = rootView.findViewById(R.id.webView);
        this.progressBar = rootView.findViewById(R.id.progressBar);
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityWebPageBinding inflate(@NonNull LayoutInflater inflater) {
        // Throws ClassCastException if the layout's root is not a CoordinatorLayout.
        return new ActivityWebPageBinding(
                (CoordinatorLayout) inflater.inflate(R.layout.activity_web_page, null, false));
    }
}
