package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quadetec.talk.R;

/** View binding of res/layout/dialog_pitch_speed.xml. */
public final class DialogPitchSpeedBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final SeekBar seekBar;

    @NonNull
    public final TextView textViewMaxPitchSpeed;

    @NonNull
    public final TextView textViewMinPitchSpeed;

    @NonNull
    public final TextView textViewNormalPitchSpeed;

    private DialogPitchSpeedBinding(@NonNull LinearLayout rootView, @NonNull SeekBar seekBar,
                                    @NonNull TextView textViewMaxPitchSpeed,
                                    @NonNull TextView textViewMinPitchSpeed,
                                    @NonNull TextView textViewNormalPitchSpeed) {
        this.rootView = rootView;
        this.seekBar = seekBar;
        this.textViewMaxPitchSpeed = textViewMaxPitchSpeed;
        this.textViewMinPitchSpeed = textViewMinPitchSpeed;
        this.textViewNormalPitchSpeed = textViewNormalPitchSpeed;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogPitchSpeedBinding inflate(@NonNull LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.dialog_pitch_speed, null, false);
        return bind(root);
    }

    @NonNull
    public static DialogPitchSpeedBinding bind(@NonNull View rootView) {
        return new DialogPitchSpeedBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.seekBar),
                rootView.findViewById(R.id.textViewMaxPitchSpeed),
                rootView.findViewById(R.id.textViewMinPitchSpeed),
                rootView.findViewById(R.id.textViewNormalPitchSpeed));
    }
}
