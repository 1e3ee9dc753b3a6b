package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.MaterialToolbar;
import com.dordanor.colorize.R;

/**
 * Popup that hosts a stack of child pages; going back pops one child page before the popup itself
 * closes.
 */
public class SideMenuFragment extends PopupDialogFragment {
    public CompositeHolder binding;

    public SideMenuFragment() {
    }

    @Override
    public final boolean isFullScreen() {
        // Pops one child page if any is on the stack or pending, otherwise dismisses the popup; it
        // always returns true.
        FragmentManager childFragmentManager = getChildFragmentManager();
        // back stack entries, counting one still in transition
        if (childFragmentManager.d.size() + (childFragmentManager.h_2 != null ? 1 : 0) > 0) {
            FragmentManager childFragmentManager1 = getChildFragmentManager();
            childFragmentManager1.x(new BackStackPopOperation(childFragmentManager1, -1, 0), false);
        } else
            dismissAnimated();

        return true;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.side_menu, container, false);
        int id = R.id.fragment_container;
        // Each required view is checked in turn, and id tracks the current lookup so the error
        // names the first missing view.
        if (((FrameLayout)ViewFinder.findChildView(view, R.id.fragment_container)) != null) {
            id = R.id.title;
            FrameLayout fragmentContainerView = (FrameLayout)ViewFinder.findChildView(view, R.id.title);
            if (fragmentContainerView != null) {
                id = R.id.toolbar;
                MaterialToolbar materialToolbar = (MaterialToolbar)ViewFinder.findChildView(view, R.id.toolbar);
                if (materialToolbar != null) {
                    binding = new CompositeHolder((LinearLayout) view, fragmentContainerView, materialToolbar, 24);
                    materialToolbar.setNavigationOnClickListener(new CardOpenListener(0, this));
                    FragmentManager childFragmentManager = getChildFragmentManager();
                    BackStackRecord transaction = new BackStackRecord(childFragmentManager);
                    // The first child page is added only after the binding is built, and it
                    // receives a reference back to this popup.
                    transaction.c(R.id.fragment_container, new SideMenuFragment2(this), null, 1);
                    transaction.h();
                    return (LinearLayout) binding.first;
                }
            }
        }

        // Reached only when a required view is absent; null is returned instead of a view.
        Logger2.error("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        return null;
    }
}
