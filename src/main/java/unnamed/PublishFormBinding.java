package unnamed;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Binding of the "show off your photo" form (popup_showcase_details): e-mail, first and last name,
 * and the photo's story.
 */
public final class PublishFormBinding {
    public final ConstraintLayout root;
    public final FieldBinding email;
    public final FieldBinding firstName;
    public final FieldBinding lastName;
    public final FieldBinding story;

    public PublishFormBinding(ConstraintLayout root, FieldBinding email, FieldBinding firstName, FieldBinding lastName, FieldBinding story) {
        this.root = root;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.story = story;
    }
}
