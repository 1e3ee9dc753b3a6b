/*
 * Holds the title, subtitle and icon views of one row in a TrackAdapter list, and makes the whole
 * row clickable through an IndexedClickListener bound to this holder.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordanor.colorize.R;

public final class TrackItemViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
  public final ImageView icon;
  public final TextView subtitle;
  public final TextView title;

  public final TrackAdapter adapter;

  public TrackItemViewHolder(
      TrackAdapter adapter,
      View itemView) {
    super(itemView);
    this.adapter = adapter;
    // Below API level 26, read from ArrayUtils2, the row is made focusable explicitly.
    if (ArrayUtils2.sdkInt < 26) {
      itemView.setFocusable(true);
    }
    title = itemView.findViewById(R.id.exo_main_text);
    subtitle = itemView.findViewById(R.id.exo_sub_text);
    icon = itemView.findViewById(R.id.exo_icon);
    itemView.setOnClickListener(new IndexedClickListener(23, this));
  }
}
