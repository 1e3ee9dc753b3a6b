/*
 * Holds views that InheritorsDialog uses; each field stays null until it is assigned.
 */
package unnamed;

import android.view.View;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dordanor.ui.ActionButton;
import com.dordanor.ui.LocalizedTextView;

/**
 * The views of R.layout.dialog_inheritors that InheritorsDialog keeps.
 */
public final class InheritorsBinding {
    /**
     * InheritorsTask sums ancestor tops up to this view and scrolls it.
     */
    public ScrollView scrollView;
    public LocalizedTextView addAnotherPerson;
    public ActionButton confirmButton;
    public PersonRowBinding person1;
    public PersonRowBinding person2;
    public PersonRowBinding person3;
    public ConstraintLayout scrollContent;
    public View spacer;
}
