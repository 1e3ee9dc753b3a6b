/*
 * Shows a popup dialog whose view is a toolbar above a container holding a form built from a JSON
 * asset. onCreateView inflates the layout and styles the toolbar with a tinted close icon and a
 * background color. It then loads "memos/computer_access.json" with two placeholders replaced and
 * adds the resulting FormLayout to the container. Form events go to a ComputerAccessFormListener
 * built around this fragment. The SwitchDelegate given to the constructor is kept in a public
 * field.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.R;

import java.util.HashMap;

public final class ComputerAccessFragment extends PopupDialogFragment {
    public final SwitchDelegate listener;

    public ComputerAccessFragment(SwitchDelegate switchDelegate) {
        this.listener = switchDelegate;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = (ViewGroup) layoutInflater.inflate(R.layout.container_and_toolbar, viewGroup, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setElevation(0.0f);
        Context iconContext = layoutInflater.getContext();
        int titleColor = StyleGuide.COLOR.TITLE;
        Drawable drawable = iconContext.getDrawable(R.drawable.item_controllers_close);
        // Tinting is skipped when the drawable is missing or the title color is 0. mutate() gives
        // this icon its own state, so the tint does not carry over to other users of the same
        // drawable resource.
        if (drawable != null && titleColor != 0) {
            drawable = drawable.mutate();
            drawable.setTint(titleColor);
        }
        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(new ClickHandler(12, this));
        int backgroundColor = StyleGuide.COLOR.BACKGROUND_ALBUM_VIEW;
        toolbar.setBackgroundColor(backgroundColor);
        Context context = layoutInflater.getContext();
        HashMap hashMap = new HashMap();
        hashMap.put("<EMAIL>", CloudUploader.getUserMail());
        // Unlike the email value above, this value is a whole JSON key-value pair that ends in a
        // comma.
        hashMap.put("<BG_COLOR>", "\"BgColor\" : \"WHITE\",");
        FormLayout formLayout = new FormLayout(context, AssetUtils.loadJsonWithReplacements(getContext(), "memos/computer_access.json", hashMap), new ComputerAccessFormListener(this));
        ((ViewGroup) view.findViewById(R.id.container)).addView(formLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Uses the same background color as the toolbar, so the form and the toolbar match.
        formLayout.setBackgroundColor(backgroundColor);
        formLayout.setOnScrollListener(new ScrollStateListener(0, toolbar));
        return view;
    }
}
