package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dordanor.colorize.R;

import java.util.Arrays;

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
        person.name = face.name;
        person.id = face.id;
        person.lastUsed = System.currentTimeMillis();
        NSDictionary info = person.record.getInfo();
        if (person.hasBounds()) {
            NSDictionary facesDic = (NSDictionary) info.get("FacesDic");
            if (facesDic == null) {
                facesDic = new NSDictionary();
                info.put("FacesDic", facesDic);
            }
            NSDictionary faceDic = new NSDictionary();
            if (person.id != null) {
                faceDic.put("bankKey", person.id);
            }
            faceDic.put("tag", person.name);
            facesDic.put(person.bounds, faceDic);
        } else {
            NSDictionary friend = new NSDictionary();
            friend.put("name", person.name);
            NSArray friends = (NSArray) info.get("Friends");
            NSObject[] grown = friends == null ? new NSObject[1] : Arrays.copyOf(friends.getArray(), friends.count() + 1);
            grown[grown.length - 1] = friend;
            info.put("Friends", new NSArray(grown));
        }
        person.record.saveQuads();
        editView.listener.updateTag(person);
        editView.clickClose();
    }
}
