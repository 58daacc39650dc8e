/*
 * Base of the list adapters. It keeps its own copy of the rows and picks a view type per row by
 * whether the row is an InfoModel. onCreateViewHolder inflates item_info for placeholder rows and
 * leaves every other row to the subclass's createItemHolder. onBindViewHolder then either binds
 * the InfoHolder and sends its tap to onInfoClick, or hands the row to bindItem.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quadetec.talk.R;

import java.util.ArrayList;
import java.util.List;

import model.InfoModel;

/**
 * A list whose rows are items of one kind, or InfoModel placeholder rows (icon and message).
 */
abstract class InfoRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_INFO = 1;

    final Context context;
    /**
     * The adapter's own copy of the rows, so later changes to the list passed in have no effect
     * until replaceItems.
     */
    final List<Object> items = new ArrayList<>();

    InfoRowAdapter(Context context, List<?> items) {
        this.context = context;
        this.items.addAll(items);
    }

    /**
     * Replaces all rows and redraws every row, with no per-item change notifications.
     */
    void replaceItems(List<?> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /** The holder of a row that is not an InfoModel. */
    abstract RecyclerView.ViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent);

    /** Shows an item that is not an InfoModel in its holder. */
    abstract void bindItem(RecyclerView.ViewHolder holder, Object item);

    /** A tap on an InfoModel row. */
    abstract void onInfoClick(View view, InfoModel info);

    @Override
    public int getItemViewType(int position) {
        // The type is decided per row by the object's class, so placeholder and normal rows can be
        // mixed in any order.
        return items.get(position) instanceof InfoModel ? TYPE_INFO : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_INFO) {
            return new InfoHolder(inflater.inflate(R.layout.item_info, parent, false));
        }
        // Every other type goes to the subclass.
        return createItemHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        // RecyclerView binds a holder only to rows of the view type it was made for, so an
        // InfoHolder always gets an InfoModel and the cast holds.
        if (holder instanceof InfoHolder) {
            InfoModel info = (InfoModel) item;
            ((InfoHolder) holder).bind(info);
            // The listener is set on each bind and replaces the one from the row the recycled view
            // showed before.
            holder.itemView.setOnClickListener(v -> onInfoClick(v, info));
        } else {
            bindItem(holder, item);
        }
    }

    static final class InfoHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView message;

        InfoHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.imageViewInfo);
            message = view.findViewById(R.id.textViewInfoMessage);
        }

        void bind(InfoModel info) {
            message.setText(info.getMessage());
            // getIcon is used as a drawable resource id.
            icon.setImageResource(info.getIcon());
        }
    }
}
