package adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadetec.talk.R;

import model.InfoModel;

/**
 * The placeholder row that the list adapters show for an InfoModel: its icon and message.
 */
final class InfoHolder extends RecyclerView.ViewHolder {
    private final ImageView icon;
    private final TextView message;

    InfoHolder(View view) {
        super(view);
        icon = view.findViewById(R.id.imageViewInfo);
        message = view.findViewById(R.id.textViewInfoMessage);
    }

    void bind(InfoModel info) {
        message.setText(info.getMessage());
        icon.setImageResource(info.getIcon());
    }
}
