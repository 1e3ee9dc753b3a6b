/*
 * Binds one of two lists for a PhotoTagPanel, chosen by kind. Kind 1 always has two rows, the date
 * and the place, and a tap opens a picker that reports back to the panel. Kind 0 shows the panel's
 * tags followed by an Add row, and a tap opens a bottom sheet to edit that person. The panel
 * supplies the photo data, the tag list, the activity and the fragment manager, and it receives
 * the pickers' and the editor's results.
 */
package unnamed;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dd.plist.NSDictionary;
import com.dordanor.Utilities.MetadataUtils;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Lists of a PhotoTagPanel, by kind: 1 the date and place tags (a tap opens the date or the
 * place picker), 0 the photo's faces and friends followed by an "Add" item (a tap opens the
 * person sheet).
 */
public final class PanelAdapter extends RecyclerView.Adapter<PanelAdapter.Holder> {
    public final PhotoTagPanel panel;
    public final int kind;

    public PanelAdapter(PhotoTagPanel panel, int kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public final int getItemCount() {
        // With 3 tags, kind 0 has 4 rows, and row 3 is the Add row.
        return kind == 1 ? 2 : panel.tags.size() + 1;
    }

    @Override
    public final Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = kind == 1 ? R.layout.tag_item : R.layout.item_face_with_name;
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public final void onBindViewHolder(Holder holder, int position) {
        NSDictionary info = panel.photoData.getInfo();
        if (kind == 1) {
            // Row 0 shows the panel's prepared date text, and row 1 shows the place name read from
            // the photo's info dictionary.
            String text = position == 0 ? panel.summaryText : MetadataUtils.getPlaceName(info);
            // A null or empty text becomes a localized prompt in the secondary color. Real values
            // use the accent color.
            boolean empty = text == null || text.isEmpty();
            holder.text.setText(empty ? StringsLocalizer.localize(position == 0 ? "Add a date" : "Add a location") : text);
            holder.text.setTextColor(empty ? StyleGuide.COLOR.TEXT_SECONDARY : StyleGuide.COLOR.TEXT_ACCENT);
            return;
        }
        // The index one past the last tag is the Add row.
        if (position == panel.tags.size()) {
            holder.image.setImageResource(R.drawable.action_edit_profile_pic);
            holder.text.setText(StringsLocalizer.localize("Add"));
            holder.text.setTextColor(StyleGuide.COLOR.TEXT_SECONDARY);
            return;
        }
        // Every element of panel.tags must be a FaceItem, or this cast throws.
        FaceItem face = (FaceItem) panel.tags.get(position);
        holder.image.setImageBitmap(face.thumbnail);
        // An unnamed face is drawn at alpha 100 out of 255, and its label asks who it is.
        holder.image.setImageAlpha(face.isNamed() ? 255 : 100);
        holder.text.setText(face.isNamed() ? face.name : StringsLocalizer.localize("Who’s this?"));
        holder.text.setTextColor(face.isNamed() ? Color.BLACK : StyleGuide.COLOR.TEXT_SECONDARY);
    }

    public final class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView text;
        public final ImageView image;

        public Holder(View view) {
            super(view);
            // The text view id depends on the outer adapter's kind, because the two layouts name
            // it differently.
            this.text = view.findViewById(kind == 1 ? R.id.tag : R.id.name);
            this.image = view.findViewById(R.id.image);
            view.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // The position is read at click time, so it matches the row as it is currently bound.
            int position = getBindingAdapterPosition();
            PhotoTagPanel panel = PanelAdapter.this.panel;
            NSDictionary info = panel.photoData.getInfo();
            if (kind == 1) {
                if (position == 0) {
                    DatePickerFragment picker = new DatePickerFragment();
                    // The compact picker reports the picked date to the panel. It opens on the
                    // photo's stored year, month and day.
                    picker.isCompact = true;
                    picker.callback = panel;
                    picker.defaultYear = MetadataUtils.getYear(info);
                    picker.defaultMonth = MetadataUtils.getMonth(info);
                    picker.defaultDay = MetadataUtils.getDay(info);
                    picker.show(panel.fragmentManager, "DATE_FRAGMENT");
                } else {
                    new PlaceSearchFragment(panel, MetadataUtils.getPlaceName(info)).show(panel.fragmentManager, "PLACE_FRAGMENT");
                }
                return;
            }
            FaceItem person;
            if (position == panel.tags.size()) {
                // The Add row edits a new FaceItem linked to this photo's record, instead of an
                // existing tag.
                person = new FaceItem();
                person.record = panel.photoData;
            } else {
                person = (FaceItem) panel.tags.get(position);
            }
            final BottomSheetDialog sheet = new BottomSheetDialog(panel.activity);
            // The editor gets the panel's tag list and the panel itself, so its changes reach that
            // list.
            PersonEditView editView = new PersonEditView(panel.activity, person, true, panel.tags, panel);
            // The close button only dismisses the sheet.
            editView.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sheet.dismiss();
                }
            });
            sheet.setContentView(editView);
            sheet.show();
        }
    }
}
