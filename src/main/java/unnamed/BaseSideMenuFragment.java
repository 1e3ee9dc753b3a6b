package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.R;
import com.dordanor.ui.LocalizedTextView;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * A page of the side menu: a form built from the page's JSON, whose actions go to the page's
 * listener, and a header shown in the side menu's toolbar.
 */
public abstract class BaseSideMenuFragment extends Fragment {
    public final SideMenuFragment sideMenu;
    public FormLayout form;

    public BaseSideMenuFragment(SideMenuFragment sideMenu) {
        this.sideMenu = sideMenu;
    }

    public abstract AfterDismissCallback getActionListener();

    public abstract String buildContent();

    public abstract View getHeaderView();

    /**
     * The page title as shown in the toolbar.
     */
    public final View createHeader(String title) {
        LocalizedTextView label = new LocalizedTextView(requireActivity());
        label.setTextColor(StyleGuide.COLOR.PRIMARY);
        label.setFormattedText(title);
        return label;
    }

    /**
     * Opens a page on top of this one; back returns here.
     */
    public final void navigate(Fragment page) {
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        // The new page slides in from the right, and going back reverses the motion.
        transaction.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right);
        transaction.replace(R.id.fragment_container, page);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(requireActivity());
        root.setBackgroundColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
        form = new FormLayout(requireActivity(), buildContent(), getActionListener());
        root.addView(form);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, a return from the back stack too, so the toolbar shows the visible
        // page: its header, and a back arrow on every page but the first.
        SimpleBinding binding = sideMenu.binding;
        if (binding != null) {
            FrameLayout title = (FrameLayout) binding.firstView;
            title.removeAllViews();
            View header = getHeaderView();
            if (header != null) {
                title.addView(header);
            }
            boolean isFirstPage = getParentFragmentManager().getBackStackEntryCount() == 0;
            ((MaterialToolbar) binding.secondView).setNavigationIcon(isFirstPage ? R.drawable.navigation_close : R.drawable.navigation_back);
        }
    }
}
