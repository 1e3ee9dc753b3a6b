package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.dordanor.colorize.R;
import com.dordanor.ui.ActionButton;
import com.dordanor.ui.LocalizedTextView;

/**
 * "Arrange photos & add details": the sister app arranges photos in albums and adds their
 * details. One button copies the photos there (copyAction), the other opens the app's store page
 * (ArrangePopupClickListener); onClose runs when it closes.
 */
public final class ArrangePopupFragment extends PopupDialogFragment {
    public Runnable copyAction;
    public Runnable onClose;

    public final void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popup_dialog, container, false);
        ((LocalizedTextView) view.findViewById(R.id.title)).setFormattedText("Arrange photos & add details");
        ((LocalizedTextView) view.findViewById(R.id.text_view)).setFormattedText("Copying photos to the Acme app makes it possible to organize photos in albums and add details to photos.");
        ActionButton copy = view.findViewById(R.id.okBtn);
        copy.setFormattedText("Copy to Acme");
        copy.setOnClickListener(new ArrangePopupClickListener(true, this));
        LocalizedTextView download = view.findViewById(R.id.close);
        download.setFormattedText("Get the app");
        download.setOnClickListener(new ArrangePopupClickListener(false, this));
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onClose != null) {
            onClose.run();
        }
    }
}
