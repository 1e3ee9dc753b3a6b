package unnamed;

import android.view.View;
import android.widget.EditText;

/**
 * The views of one text field of a popup form: its root and its edit text (the same view for a
 * bare field).
 */
public final class FieldBinding {
    public final int kind;
    public final View root;
    public final EditText editText;
    public final boolean flag;

    public FieldBinding(int kind, View root, EditText editText, boolean flag) {
        this.kind = kind;
        this.root = root;
        this.editText = editText;
        this.flag = flag;
    }
}
