/*
 * Feeds a RecyclerView from one of three owners chosen by the viewType field, with source cast to
 * that owner in every method. Each method switches on the same value to count items, inflate the
 * matching row layout with its holder, and bind the row at a position. Rows are checkable labels
 * with a checkbox icon, face thumbnails with names whose missing thumbnails load on the owner's
 * executor, or place descriptions read from JSON objects.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dordanor.colorize.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RecyclerView adapter whose behavior depends on the given kind.
 *
 * viewType 0: checkable text items of a CheckListView
 * viewType 1: faces with names of a PersonEditView
 * viewType default: places of a PlaceSearchFragment
 */
public final class MultiListAdapter extends RecyclerView.Adapter {

    /**
     * Must match the type of source, or the casts throw ClassCastException.
     */
    public final int viewType;
    public final Object source;

    public MultiListAdapter(int viewType, Object source) {
        super();
        this.viewType = viewType;
        this.source = source;
    }

    @Override
    public final int getItemCount() {
        switch (viewType) {
            case 0:
                return ((CheckListView) source).items.size();
            case 1:
                return ((PersonEditView) source).candidateFaces.size();
            default:
                return ((PlaceSearchFragment) source).locations.size();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater;
        View view;

        // Switches on the field, not the parameter of the same name, so RecyclerView's view type
        // never affects the layout.
        switch (this.viewType) {
            case 0:
                inflater = LayoutInflater.from(((CheckListView) source).context);
                View checkView = inflater.inflate(R.layout.check_list_item, parent, false);
                return new CheckableViewHolder(this, checkView);
            case 1: {
                PersonEditView owner = (PersonEditView) source;
                view = LayoutInflater.from(owner.activity).inflate(R.layout.item_face_with_name, parent, false);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                // Width comes from the owner's pendingCount, and height is 1.5 times the width.
                // For example, 200 gives 300. The layout params must be RecyclerView's for this
                // cast to succeed.
                lp.width = owner.pendingCount;
                lp.height = (int) ((double) lp.width * 1.5);
                return new FaceViewHolder(this, view);
            }
            default:
                inflater = LayoutInflater.from(((PlaceSearchFragment) source).getContext());
                View placeView = inflater.inflate(R.layout.place_item, parent, false);
                return new PlaceViewHolder(this, placeView);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (viewType) {
            case 0: {
                CheckableViewHolder vh = (CheckableViewHolder) holder;
                CheckListView owner = (CheckListView) source;
                // checkedStates is read at the same position as items, so the two lists must stay
                // the same length.
                vh.label.setText((CharSequence) owner.items.get(position));
                Resources resources = owner.getResources();
                // Every bind shows the item's stored check state.
                Drawable icon = ResourcesCompat.getDrawable(resources, (Boolean) owner.checkedStates.get(position) ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_unchecked, null);
                vh.label.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                break;
            }
            case 1: {
                FaceViewHolder vh = (FaceViewHolder) holder;
                PersonEditView owner = (PersonEditView) source;
                FaceItem item = (FaceItem) owner.candidateFaces.get(position);
                vh.face = item;
                vh.nameLabel.setText(item.name);
                Bitmap thumb = item.thumbnail;
                AppCompatImageView image = vh.image;
                // A recycled holder may still show another face's bitmap, so it is cleared before
                // a BindTask with the item, its position and 10 is queued on the owner's executor.
                if (thumb == null) {
                    image.setImageBitmap(null);
                    owner.executor.execute(new BindTask(this, item, position, 10));
                } else {
                    image.setImageBitmap(thumb);
                }
                break;
            }
            default: {
                PlaceViewHolder vh = (PlaceViewHolder) holder;
                PlaceSearchFragment owner = (PlaceSearchFragment) source;
                // The JSONObject is kept on the holder; a missing description logs the error and
                // shows empty text.
                vh.place = (JSONObject) owner.locations.get(position);
                TextView label = vh.label;
                String description;
                try {
                    description = vh.place.getString("description");
                } catch (JSONException e) {
                    Log.e("PlacePickerFragment", "onBindViewHolder: " + e.getMessage());
                    description = "";
                }
                label.setText(description);
                label.setTextColor(Color.BLACK);
                break;
            }
        }
    }
}
