/*
 * Inflates the player screen's layout and holds its root with the toolbar and the
 * StyledPlayerView. Both views are looked up once, when the binding is built.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.appbar.MaterialToolbar;
import com.quadetec.talk.R;

/**
 * View binding of activity_audio_player.xml (the player screen).
 */
public final class ActivityAudioPlayerBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final MaterialToolbar toolbar;
    @NonNull
    public final StyledPlayerView styledPlayerView;

    /**
     * Both ids must be in the layout, since findViewById gives null for an id it does not find.
     */
    private ActivityAudioPlayerBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.styledPlayerView = rootView.findViewById(R.id.styledPlayerView);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityAudioPlayerBinding inflate(@NonNull LayoutInflater inflater) {
        return new ActivityAudioPlayerBinding((LinearLayout) inflater.inflate(R.layout.activity_audio_player, null, false));
    }
}
