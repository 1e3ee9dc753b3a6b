package unnamed;

import android.view.KeyEvent;
import android.widget.TextView;

import com.dordanor.Utilities.MetadataUtils;

/**
 * Keyboard action of a text field, by kind: 0 names a PersonEditView's person, 3 searches a
 * PlaceSearchFragment's text at once.
 */
public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final int kind;
    public final Object owner;

    public EditorActionHandler(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (this.kind) {
            case 3: {
                PlaceSearchFragment fragment = (PlaceSearchFragment) this.owner;
                fragment.handler.removeCallbacks(fragment.clearRunnable);
                fragment.clearRunnable.run();
                UiUtils.hideKeyboard(v);
                return true;
            }
            case 0: {
                // A name typed for the person being edited: a face gets its bank entry the first
                // time it is named.
                PersonEditView editView = (PersonEditView) this.owner;
                String name = v.getText().toString().trim();
                if (name.isEmpty()) {
                    return false;
                }
                FaceItem person = editView.person;
                if (person.hasBounds() && person.id == null) {
                    person.id = MetadataUtils.createBankKey(MetadataUtils.getRectFromStr(person.bounds), person.record.getShotPath());
                }
                person.setName(name);
                person.lastUsed = System.currentTimeMillis();
                EventLogger.logEvent("METADATA_PHOTO_TAGGED_PEOPLE");
                MetadataUtils.updateFace(person);
                UiUtils.hideKeyboard(v);
                editView.showTagged();
                return true;
            }
            default:
                return false;
        }
    }
}
