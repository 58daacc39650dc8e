/*
 * Recording list built on InfoRowAdapter. It inflates item_speech and binds a RecordingItem's
 * name, size, formatted date and state icon, while the base handles placeholder rows. Row taps and
 * menu button taps go to the SpeechItemListener with the recording, and placeholder taps go to
 * onInfoItemClick. updateList replaces the whole list.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadetec.talk.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import listeners.SpeechItemListener;
import model.InfoModel;
import model.RecordingItem;

/**
 * Rows of My Speeches: a recording (name, size, date and a play or pause icon by its state) or an
 * InfoModel placeholder.
 */
public final class SpeechAdapter extends InfoRowAdapter {

    private final SpeechItemListener listener;
    /**
     * One formatter per adapter, reused on every bind; day and month names follow the device's
     * default locale.
     */
    private final SimpleDateFormat dateFormat =
            new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.getDefault());

    public SpeechAdapter(Context context, SpeechItemListener listener, List<?> items) {
        super(context, items);
        this.listener = listener;
    }

    /**
     * Replaces every row and redraws the list.
     */
    public void updateList(List<?> items) {
        replaceItems(items);
    }

    @Override
    RecyclerView.ViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent) {
        return new SpeechHolder(inflater.inflate(R.layout.item_speech, parent, false));
    }

    @Override
    void onInfoClick(View view, InfoModel info) {
        listener.onInfoItemClick(view, info);
    }

    @Override
    void bindItem(RecyclerView.ViewHolder holder, Object item) {
        // Rows that are not placeholders must be RecordingItem.
        RecordingItem recording = (RecordingItem) item;
        SpeechHolder speechHolder = (SpeechHolder) holder;
        speechHolder.name.setText(recording.getName());
        speechHolder.size.setText(recording.getSize());
        // getDate is passed to Date as milliseconds since the epoch.
        speechHolder.date.setText(dateFormat.format(new Date(recording.getDate())));
        // A playing recording shows the pause icon; any other state shows the play icon.
        speechHolder.state.setImageResource("state_playing".equals(recording.getState()) ?
                R.mipmap.ic_pause_white_48dp : R.mipmap.ic_play_arrow_white_48dp);
        // Both listeners are set again on each bind, so a recycled row reports the recording it
        // now shows.
        holder.itemView.setOnClickListener(v -> listener.onSpeechItemClick(v, recording));
        // The menu button has its own listener, so a tap on it goes to onSpeechMenuClick and not
        // to onSpeechItemClick.
        speechHolder.menu.setOnClickListener(v -> listener.onSpeechMenuClick(v, recording));
    }

    static final class SpeechHolder extends RecyclerView.ViewHolder {
        final ImageView state;
        final TextView name;
        final TextView size;
        final TextView date;
        final ImageButton menu;

        SpeechHolder(View view) {
            super(view);
            state = view.findViewById(R.id.imageViewState);
            name = view.findViewById(R.id.textViewName);
            size = view.findViewById(R.id.textViewSize);
            date = view.findViewById(R.id.textViewDate);
            menu = view.findViewById(R.id.imageButtonMenu);
        }
    }
}
