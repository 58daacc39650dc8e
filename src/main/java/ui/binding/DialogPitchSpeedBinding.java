/*
 * Inflates the pitch-and-speed dialog content: a SeekBar with three labels for its minimum, normal
 * and maximum. All of them are found under a root LinearLayout when the binding is built.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quadetec.talk.R;

/**
 * View binding of dialog_pitch_speed.xml.
 */
public final class DialogPitchSpeedBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final SeekBar seekBar;
    @NonNull
    public final TextView textViewMinPitchSpeed;
    @NonNull
    public final TextView textViewNormalPitchSpeed;
    @NonNull
    public final TextView textViewMaxPitchSpeed;

    /**
     * The four ids must be in the layout, as findViewById gives null for any it does not find.
     */
    private DialogPitchSpeedBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.seekBar = rootView.findViewById(R.id.seekBar);
        this.textViewMinPitchSpeed = rootView.findViewById(R.id.textViewMinPitchSpeed);
        this.textViewNormalPitchSpeed = rootView.findViewById(R.id.textViewNormalPitchSpeed);
        this.textViewMaxPitchSpeed = rootView.findViewById(R.id.textViewMaxPitchSpeed);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogPitchSpeedBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is passed, so the view stays unattached until a dialog or caller adds it. Its
        // root must be a LinearLayout.
        return new DialogPitchSpeedBinding((LinearLayout) inflater.inflate(R.layout.dialog_pitch_speed, null, false));
    }
}
