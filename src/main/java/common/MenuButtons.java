/*
 * Sets up one bottom-bar button in a single call: tinted icon, label text, ripple background and
 * click listener.
 */
package common;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.R;

import unnamed.UiUtils;

/**
 * The bottom bar's buttons (menu_button layout: an icon over a label).
 */
public final class MenuButtons {
    private MenuButtons() {
    }

    /**
     * The button must contain views with ids icon and text, or findViewById returns null and the
     * call throws.
     */
    public static void setup(Context context, ConstraintLayout button, String icon, Spannable text, View.OnClickListener listener) {
        ((ImageView) button.findViewById(R.id.icon)).setImageDrawable(UiUtils.getTintedDrawableByName(StyleGuide.COLOR.TITLE, icon));
        ((TextView) button.findViewById(R.id.text)).setText(text);
        // Null asks for a plain ripple with no drawable beneath it.
        button.setBackground(ViewUtils.createSelectableBackground(null));
        button.setOnClickListener(listener);
    }
}
