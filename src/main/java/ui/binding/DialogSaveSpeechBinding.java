/*
 * Inflates the save-title dialog content and holds the views a caller needs to fill it and respond
 * to it. Each view is found once by id under the root LinearLayout.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quadetec.talk.R;

/**
 * View binding of dialog_save_speech.xml: the title dialog of Save text and Save speech.
 */
public final class DialogSaveSpeechBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView textViewTitle;
    @NonNull
    public final TextView textViewLimit;
    @NonNull
    public final AutoCompleteTextView autoCompleteText;
    @NonNull
    public final ImageView imageView;
    /**
     * viewClick is typed as a plain View, so the layout may give it any view class. Only View
     * methods, such as setting a click listener, are available without a cast.
     */
    @NonNull
    public final View viewClick;
    @NonNull
    public final Button buttonYes;
    @NonNull
    public final Button buttonNo;

    /**
     * Every id must exist in the layout, as findViewById gives null for a missing one.
     */
    private DialogSaveSpeechBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.textViewTitle = rootView.findViewById(R.id.textViewTitle);
        this.textViewLimit = rootView.findViewById(R.id.textViewLimit);
        this.autoCompleteText = rootView.findViewById(R.id.autoCompleteText);
        this.imageView = rootView.findViewById(R.id.imageView);
        this.viewClick = rootView.findViewById(R.id.viewClick);
        this.buttonYes = rootView.findViewById(R.id.buttonYes);
        this.buttonNo = rootView.findViewById(R.id.buttonNo);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogSaveSpeechBinding inflate(@NonNull LayoutInflater inflater) {
        // Unattached at inflation; a root that is not a LinearLayout fails the cast.
        return new DialogSaveSpeechBinding(
                (LinearLayout) inflater.inflate(R.layout.dialog_save_speech, null, false));
    }
}
