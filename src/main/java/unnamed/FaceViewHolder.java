package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.dordanor.Utilities.MetadataUtils;
import com.dordanor.colorize.R;

/**
 * A saved person offered in a PersonEditView; a tap tags the edited face (or friend) with that
 * person, saves the photo and closes the sheet.
 */
public final class FaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final MultiListAdapter adapter;
    public final TextView nameLabel;
    public final AppCompatImageView image;
    public FaceItem face;

    public FaceViewHolder(MultiListAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.nameLabel = view.findViewById(R.id.name);
        this.image = view.findViewById(R.id.image);
        view.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        PersonEditView editView = (PersonEditView) adapter.source;
        FaceItem person = editView.person;
        person.setName(face.name);
        person.id = face.id;
        person.lastUsed = System.currentTimeMillis();
        EventLogger.logEvent("METADATA_PHOTO_TAGGED_PEOPLE");
        MetadataUtils.updateFace(person);
        editView.showTagged();
    }
}
