/*
 * Inflates the purchase screen's layout and holds its toolbar, a status label and the donate
 * button. All three are found under the root LinearLayout when the binding is built.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.quadetec.talk.R;

/**
 * View binding of activity_purchase.xml.
 */
public final class ActivityPurchaseBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final TextView textViewStatus;
    @NonNull
    public final Button buttonDonate;

    private ActivityPurchaseBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.textViewStatus = rootView.findViewById(R.id.textViewStatus);
        this.buttonDonate = rootView.findViewById(R.id.buttonDonate);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated without a parent and not attached, so the caller adds getRoot() itself. A root
        // that is not a LinearLayout fails the cast.
        return new ActivityPurchaseBinding(
                (LinearLayout) inflater.inflate(R.layout.activity_purchase, null, false));
    }
}
