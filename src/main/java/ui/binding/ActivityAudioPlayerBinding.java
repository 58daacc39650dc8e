package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.appbar.MaterialToolbar;
import com.quadetec.talk.R;

/** View binding of res/layout/activity_audio_player.xml (the player screen). */
public final class ActivityAudioPlayerBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final StyledPlayerView styledPlayerView;

    private ActivityAudioPlayerBinding(@NonNull LinearLayout rootView,
                                       @NonNull MaterialToolbar toolbar,
                                       @NonNull StyledPlayerView styledPlayerView) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.styledPlayerView = styledPlayerView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityAudioPlayerBinding inflate(@NonNull LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_audio_player, null, false);
        return bind(root);
    }

    @NonNull
    public static ActivityAudioPlayerBinding bind(@NonNull View rootView) {
        MaterialToolbar toolbar = rootView.findViewById(R.id.toolbar);
        StyledPlayerView styledPlayerView = rootView.findViewById(R.id.styledPlayerView);
        return new ActivityAudioPlayerBinding((LinearLayout) rootView, toolbar, styledPlayerView);
    }
}
