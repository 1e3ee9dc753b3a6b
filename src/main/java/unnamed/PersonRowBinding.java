/*
 * Finds the four child views of one inheritor row under a given root and keeps them with that
 * root. bind is the only lookup path, and it fails loudly when the layout lacks any of them.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import com.dordanor.colorize.R;
import com.dordanor.ui.LocalizedTextView;

/**
 * One inheritor row of InheritorsDialog (R.layout.inheritor_person, included as person1..3): its
 * root, title, e-mail, name and relation fields.
 */
public final class PersonRowBinding {
    public final View root;
    public final LocalizedTextView titleView;
    public final EditText emailField;
    public final EditText nameField;
    public final EditText relationField;

    public PersonRowBinding(View root, LocalizedTextView titleView, EditText emailField, EditText nameField, EditText relationField) {
        this.root = root;
        this.titleView = titleView;
        this.emailField = emailField;
        this.nameField = nameField;
        this.relationField = relationField;
    }

    public static PersonRowBinding bind(View root) {
        // id is set before each lookup, so on failure it still holds the ID of the first view that
        // was not found.
        int id = R.id.person_title;
        LocalizedTextView title = (LocalizedTextView) root.findViewById(id);
        if (title != null) {
            id = R.id.email;
            EditText email = (EditText) root.findViewById(id);
            if (email != null) {
                id = R.id.name;
                EditText name = (EditText) root.findViewById(id);
                if (name != null) {
                    id = R.id.relation;
                    EditText relation = (EditText) root.findViewById(id);
                    if (relation != null) {
                        return new PersonRowBinding(root, title, email, name, relation);
                    }
                }
            }
        }
        // The message names that view by its resource name. For example, a layout without
        // R.id.name fails with that entry's name after the title and email were found.
        throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    }
}
