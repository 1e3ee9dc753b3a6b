/*
 * Holds one prediction row: its label view, looked up once, and the prediction JSON shown in it.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordanor.colorize.R;

import org.json.JSONObject;

/**
 * One prediction of a PlaceSearchFragment; a tap fetches its details.
 */
public final class PlaceViewHolder extends RecyclerView.ViewHolder {
    public final TextView label;
    /**
     * Not final; the constructor leaves it null.
     */
    public JSONObject place;

    public PlaceViewHolder(MultiListAdapter adapter, View view) {
        super(view);
        this.label = view.findViewById(R.id.label);
        view.setOnClickListener(new ActionClickListener2(9, this, adapter));
    }
}
