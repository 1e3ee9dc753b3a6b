/*
 * RecyclerView adapter for the settings rows of a PlayerControlsView. titles sets the item count,
 * and the parallel subtitles and icons arrays give optional per-row text and images. isEnabledAt
 * checks the host player's available commands to choose normal or zero-size layout params for each
 * row.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dordanor.colorize.R;

public final class SettingsListAdapter extends RecyclerView.Adapter {

    public final Drawable[] icons;
    public final String[] subtitles;
    public final String[] titles;
    public final PlayerControlsView host;

    public SettingsListAdapter(PlayerControlsView host, String[] titles, Drawable[] icons) {
        super();
        this.host = host;
        this.titles = titles;
        // Starts all null, so every row hides its subtitle until entries are filled in. icons must
        // be at least titles.length long, or binding throws.
        this.subtitles = new String[titles.length];
        this.icons = icons;
    }


    /**
     * With no player every row is off. Row 0 needs command 13, and row 1 needs both 30 and 29. Any
     * other index is on.
     */
    public final boolean isEnabledAt(int index) {
        PlaybackPlayer player = this.host.player;
        if (player != null) {
            if (index == 0) {
                return ((PlayerImpl) player).isCommandAvailable(13);
            }

            if (index != 1 || ((PlayerImpl) player).isCommandAvailable(30) && ((PlayerImpl) this.host.player).isCommandAvailable(29)) {
                return true;
            }
        }

        return false;
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.host.getContext());
        View v = inflater.inflate(R.layout.exo_styled_settings_list_item, parent, false);
        return new TrackItemViewHolder(this.host, v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TrackItemViewHolder holder = (TrackItemViewHolder) viewHolder;
        RecyclerLayoutParams params;
        if (this.isEnabledAt(position)) {
            // Disabled rows get (0, 0) params instead of being removed, so positions stay aligned
            // with titles and icons.
            params = new RecyclerLayoutParams(-1, -2);
            holder.itemView.setLayoutParams(params);
        } else {
            params = new RecyclerLayoutParams(0, 0);
            holder.itemView.setLayoutParams(params);
        }

        holder.title.setText(this.titles[position]);
        String subtitle = this.subtitles[position];
        if (subtitle == null) {
            // 8 is View.GONE, so a missing subtitle or icon takes no space in the row.
            holder.subtitle.setVisibility(8);
        } else {
            holder.subtitle.setText(subtitle);
        }

        Drawable icon = this.icons[position];
        if (icon == null) {
            holder.icon.setVisibility(8);
        } else {
            holder.icon.setImageDrawable(icon);
        }

    }

    @Override
    public final long getItemId(int position) {
        // Item ids are the positions themselves.
        return (long) position;
    }

    @Override
    public final int getItemCount() {
        return this.titles.length;
    }
}
