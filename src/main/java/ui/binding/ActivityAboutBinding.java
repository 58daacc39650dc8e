/*
 * Inflates the About layout and holds its root LinearLayout with the toolbar and version label
 * found in it. A caller shows getRoot() and fills the fields directly.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.quadetec.talk.R;

/**
 * View binding of activity_about.xml.
 */
public final class ActivityAboutBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final TextView textViewVersion;

    private ActivityAboutBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.textViewVersion = rootView.findViewById(R.id.textViewVersion);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root gets its layout parameters only once a caller adds it. A
        // root other than a LinearLayout fails the cast.
        return new ActivityAboutBinding((LinearLayout) inflater.inflate(R.layout.activity_about, null, false));
    }
}
