/*
 * Saved-text list built on InfoRowAdapter. It inflates item_text, shows a TextEntity's title and
 * detail, and sends taps and long presses to a TextItemListener. The base handles placeholder rows
 * and their taps, and calls onInfoClick here.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadetec.talk.R;

import java.util.List;

import entity.TextEntity;
import listeners.TextItemListener;
import model.InfoModel;

/**
 * Rows of My Texts: a saved text (title and the start of its text) or an InfoModel placeholder.
 */
public final class TextListAdapter extends InfoRowAdapter {

    private final TextItemListener listener;

    public TextListAdapter(Context context, TextItemListener listener, String sortOrder, List<?> items) {
        super(context, items);
        this.listener = listener;
    }

    /**
     * Replaces every row and redraws the list.
     */
    public void update(List<?> items, String sortOrder) {
        replaceItems(items);
    }

    @Override
    RecyclerView.ViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent) {
        return new TextHolder(inflater.inflate(R.layout.item_text, parent, false));
    }

    @Override
    void onInfoClick(View view, InfoModel info) {
        listener.onInfoClick(view, info);
    }

    @Override
    void bindItem(RecyclerView.ViewHolder holder, Object item) {
        // Rows that are not placeholders must be TextEntity.
        TextEntity text = (TextEntity) item;
        TextHolder textHolder = (TextHolder) holder;
        textHolder.title.setText(text.getTitle());
        textHolder.detail.setText(text.getDetail());
        holder.itemView.setOnClickListener(v -> listener.onTextClick(v, text));
        // Returning true marks the long press as handled.
        holder.itemView.setOnLongClickListener(v -> {
            listener.onTextLongClick(v, text);
            return true;
        });
    }

    static final class TextHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView detail;

        TextHolder(View view) {
            super(view);
            title = view.findViewById(R.id.textViewTitle);
            detail = view.findViewById(R.id.textViewDetail);
        }
    }
}
