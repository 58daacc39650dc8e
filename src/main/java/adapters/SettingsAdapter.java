/*
 * Settings list built on InfoRowAdapter. It supplies the item_setting row, binds a SettingModel's
 * title, subtitle and checked state, and forwards taps to a SettingsItemListener. Placeholder taps
 * go to onInfoClicked, and row taps go to onSettingClicked together with the row's switch.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quadetec.talk.R;

import java.util.List;

import listeners.SettingsItemListener;
import model.InfoModel;
import model.SettingModel;

/** Rows of Settings: a SettingModel (title, subtitle, switch) or an InfoModel placeholder. */
public final class SettingsAdapter extends InfoRowAdapter {

    private final SettingsItemListener listener;

    public SettingsAdapter(Context context, SettingsItemListener listener, List<?> items) {
        super(context, items);
        this.listener = listener;
    }

    /**
     * Public entry point for replacing all rows; the whole list is redrawn.
     */
    public void setItems(List<?> items) {
        replaceItems(items);
    }

    @Override
    RecyclerView.ViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent) {
        return new SettingHolder(inflater.inflate(R.layout.item_setting, parent, false));
    }

    @Override
    void onInfoClick(View view, InfoModel info) {
        listener.onInfoClicked(view, info);
    }

    @Override
    void bindItem(RecyclerView.ViewHolder holder, Object item) {
        // Only non-InfoModel rows reach here, and each must be a SettingModel or the cast throws.
        SettingModel setting = (SettingModel) item;
        SettingHolder settingHolder = (SettingHolder) holder;
        settingHolder.title.setText(setting.getTitle());
        settingHolder.subtitle.setText(setting.getSubtitle());
        // The checked state is set from the model on each bind, so a recycled row doesn't keep the
        // previous row's switch state.
        settingHolder.aSwitch.setChecked(setting.getChecked());
        // The listener gets the switch of the tapped row along with its model.
        holder.itemView.setOnClickListener(v ->
                listener.onSettingClicked(v, setting, settingHolder.aSwitch));
    }

    static final class SettingHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;
        final SwitchCompat aSwitch;

        SettingHolder(View view) {
            super(view);
            title = view.findViewById(R.id.textViewTitle);
            subtitle = view.findViewById(R.id.textViewSubtitle);
            aSwitch = view.findViewById(R.id.switchSetting);
        }
    }
}
