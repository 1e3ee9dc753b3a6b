package com.dordanor.Views;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import kotlin.Unit;
import unnamed.AssetUtils;
import unnamed.PopupFragment;

/**
 * The popups of the live portrait screen, shown with the app's PopupFragment: a short notice, an
 * error whose closing ends the screen, a dialog and an alert with a link button. Icons are named
 * as assets ("main/done" = drawable main_done).
 */
public final class DialogHelper {
    private DialogHelper() {
    }

    private static int icon(String name) {
        return name == null ? 0 : AssetUtils.getDrawableResourceId(name.replace("/", "_"));
    }

    /** A message with an icon that closes by itself (the app's message popup). */
    public static void showNotice(FragmentActivity activity, String icon, String text) {
        new PopupFragment.MessagePopupFragment(icon(icon), text).showIn(activity);
    }

    /** An error popup; its Close button and any dismissal are handed to the listeners. */
    public static void showErrorDialog(Activity activity, String message, DialogInterface.OnClickListener onClose, DialogInterface.OnDismissListener onDismiss) {
        final PopupFragment[] shown = new PopupFragment[1];
        PopupFragment popup = new PopupFragment(icon("main/warning"), "", message, null, "Close", null, () -> {
            if (onClose != null) {
                onClose.onClick(shown[0].getDialog(), DialogInterface.BUTTON_NEGATIVE);
            }
            return Unit.INSTANCE;
        });
        shown[0] = popup;
        popup.onDismissListener = onDismiss;
        activity.runOnUiThread(() -> popup.showInManager(((FragmentActivity) activity).getSupportFragmentManager()));
    }

    /** A popup under the tag; the link button runs linkListener (with no view) before it closes. */
    public static ShownDialog showDialog(FragmentManager fragmentManager, String tag, String icon, String title, String message, String okText, String linkText, View.OnClickListener linkListener) {
        PopupFragment popup = new PopupFragment(icon(icon), title == null ? "" : title, message == null ? "" : message, okText, linkText, null, () -> {
            if (linkListener != null) {
                linkListener.onClick(null);
            }
            return Unit.INSTANCE;
        });
        popup.show(fragmentManager, tag);
        return new ShownDialog(popup);
    }

    /** An alert popup (no tag of its own). */
    public static ShownDialog showAlert(FragmentManager fragmentManager, String icon, String title, String message, String okText, String linkText, View.OnClickListener linkListener) {
        return showDialog(fragmentManager, "ALERT", icon, title, message, okText, linkText, linkListener);
    }

    /** A shown popup, to be told of its dismissal. */
    public static final class ShownDialog {
        public final PopupFragment popup;

        ShownDialog(PopupFragment popup) {
            this.popup = popup;
        }

        public ShownDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
            popup.onDismissListener = listener;
            return this;
        }
    }
}
