/*
 * RecyclerView adapter showing a list of option labels, where only the row at selectedIndex is
 * marked as selected.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dordanor.colorize.R;

public final class SubSettingsAdapter extends RecyclerView.Adapter {
    public final String[] items;
    public final float[] weights;
    public int selectedIndex;
    public final StyledControlsView host;

    public SubSettingsAdapter(StyledControlsView host, String[] strArr, float[] fArr) {
        this.host = host;
        this.items = strArr;
        this.weights = fArr;
    }

    @Override
    public final int getItemCount() {
        return this.items.length;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View viewInflate = LayoutInflater.from(this.host.getContext()).inflate(R.layout.exo_styled_sub_settings_list_item, viewGroup, false);
        return new SubSettingViewHolder(viewInflate);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SubSettingViewHolder others = (SubSettingViewHolder) holder;
        String[] strArr = this.items;
        // The label is set only for positions inside the items array.
        if (position < strArr.length) {
            others.textView.setText(strArr[position]);
        }
        if (position == this.selectedIndex) {
            others.itemView.setSelected(true);
            // Values 0 and 4 are VISIBLE and INVISIBLE. INVISIBLE keeps the check mark's space, so
            // the text lines up whether or not a row is selected.
            others.checkView.setVisibility(0);
        } else {
            others.itemView.setSelected(false);
            others.checkView.setVisibility(4);
        }
        // A new listener is attached on every bind, with the position captured at that moment. A
        // recycled holder therefore never keeps an old row's position.
        others.itemView.setOnClickListener(new ItemClickListener4(this, position, 1));
    }
}
