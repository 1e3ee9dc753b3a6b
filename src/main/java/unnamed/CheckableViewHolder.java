/*
 * View holder for a clickable Label row that flips the row's entry in the source CheckListView's
 * checkedStates list and shows a matching checked or unchecked checkbox icon as the label's left
 * drawable.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dordanor.Views.Label;
import com.dordanor.colorize.R;

public final class CheckableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final MultiListAdapter adapter;
    public final Label label;

    public CheckableViewHolder(MultiListAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        // The item view must be a Label; the constructor casts it and registers this holder as its
        // click listener.
        this.label = ((Label) view);
        view.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        // The bound adapter position indexes checkedStates, so that list must hold one entry per
        // row.
        int position = getBindingAdapterPosition();
        CheckListView checkList = (CheckListView) adapter.source;
        boolean checked = (Boolean) checkList.checkedStates.get(position);
        checkList.checkedStates.set(position, !checked);
        Drawable drawable;
        // The state is read back after the toggle, so the icon shows the new value.
        if (((Boolean) checkList.checkedStates.get(position)).booleanValue()) {
            Resources resources = checkList.getResources();
            drawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_checkbox_checked, null);
        } else {
            Resources resources = checkList.getResources();
            drawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_checkbox_unchecked, null);
        }
        this.label.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }
}
