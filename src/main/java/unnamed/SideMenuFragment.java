/*
 * Popup dialog fragment that inflates side_menu and checks that three child views exist. It wraps
 * them in a SimpleBinding, points the toolbar's navigation button at a CardOpenListener, and hosts
 * a SideMenuFragment2 in fragment_container through the child fragment manager. isFullScreen pops
 * child back-stack entries one at a time before dismissing the popup.
 */
package unnamed;


import androidx.viewbinding.ViewBindings;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.MaterialToolbar;
import com.dordanor.colorize.R;

public class SideMenuFragment extends PopupDialogFragment {
    public SimpleBinding binding;

    public SideMenuFragment() {
    }

    /**
     * Pops one child entry when any exist and otherwise dismisses with animation; it returns true
     * either way.
     */
    @Override
    public final boolean isFullScreen() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        if (childFragmentManager.getBackStackEntryCount() > 0) {
            childFragmentManager.popBackStack();
        } else
            dismissAnimated();

        return true;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.side_menu, container, false);
        // id tracks the view being checked, so the error names the first one missing. For example,
        // if title is absent the message names R.id.title.
        int id = R.id.fragment_container;
        if (ViewBindings.findChildViewById(view, R.id.fragment_container) != null) {
            id = R.id.title;
            FrameLayout titleView = (FrameLayout)ViewBindings.findChildViewById(view, R.id.title);
            if (titleView != null) {
                id = R.id.toolbar;
                MaterialToolbar materialToolbar = (MaterialToolbar)ViewBindings.findChildViewById(view, R.id.toolbar);
                if (materialToolbar != null) {
                    binding = new SimpleBinding((LinearLayout) view, titleView, materialToolbar, 24);
                    materialToolbar.setNavigationOnClickListener(new CardOpenListener(0, this));
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.add(R.id.fragment_container, new SideMenuFragment2(this));
                    // commitNow adds the child synchronously, so it is in place before the root
                    // view is returned.
                    transaction.commitNow();
                    return binding.root;
                }
            }
        }

        // Reached when any of the three lookups returns null.
        ThrowHelpers.error("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        return null;
    }
}
