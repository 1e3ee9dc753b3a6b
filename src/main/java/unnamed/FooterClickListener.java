/*
 * Acts on the person shown in editView and keeps editView.listener.tags and its faceAdapter in
 * step. Kind 0 hides the face at once; any other kind only opens a PopupFragment whose function
 * does the removal, so nothing changes until that function runs. Both paths end by closing the
 * edit view.
 */
package unnamed;

import android.view.View;

import com.dordanor.Utilities.MetadataUtils;
import com.dordanor.colorize.R;

import kotlin.jvm.functions.Function0;

/**
 * Footer of a PersonEditView, by kind: 0 hides an unnamed face, 1 removes the person from the
 * photo after a confirmation.
 */
public final class FooterClickListener implements View.OnClickListener {
    public final PersonEditView editView;
    public final int kind;

    public FooterClickListener(PersonEditView editView, int kind) {
        this.editView = editView;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        final PersonEditView editView = this.editView;
        final FaceItem person = editView.person;
        if (this.kind == 0) {
            EventLogger.logEvent("TAG_FACES_HIDE_FACE");
            MetadataUtils.hideFace(person);
            removeFromPanel(editView, person);
            editView.clickClose();
            return;
        }
        new PopupFragment(R.drawable.main_delete, "Remove this person from the photo?", null, "Remove", "Cancel", new Function0() {
            @Override
            public Object invoke() {
                EventLogger.logEvent("TAG_FACES_DELETE_TAGGING");
                MetadataUtils.removePerson(person);
                // A face keeps its place in the panel without a name; a friend leaves it.
                if (person.hasBounds()) {
                    person.setTag(null);
                    editView.listener.faceAdapter.notifyItemChanged(editView.listener.tags.indexOf(person));
                } else {
                    removeFromPanel(editView, person);
                }
                editView.clickClose();
                return null;
            }
        }).showInManager(editView.activity.getSupportFragmentManager());
    }

    public static void removeFromPanel(PersonEditView editView, FaceItem person) {
        // A person not in tags gives -1 and nothing changes; removing and notifying at the same
        // index keeps the adapter's positions matching the list.
        int index = editView.listener.tags.indexOf(person);
        if (index >= 0) {
            editView.listener.tags.remove(index);
            editView.listener.faceAdapter.notifyItemRemoved(index);
        }
    }
}
