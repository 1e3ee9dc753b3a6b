package unnamed;

import com.dordanor.Utilities.StringsLocalizer;
import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import android.content.DialogInterface;

/**
 * "Arrange photos & add details": tells how photos are arranged and given details on the album
 * screen; onClose runs when it closes.
 */
public final class ArrangePhotosDialog extends DialogFragment {
    public Runnable onClose;

    public final void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(StringsLocalizer.localize("Arrange photos & add details"))
                .setMessage(StringsLocalizer.localize("Long press a photo in the album to move it, or select photos to add their details together."))
                .setPositiveButton(StringsLocalizer.localize("Got it"), null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onClose != null) {
            onClose.run();
        }
    }
}
