/*
 * Abstract base for side-menu screens. Each screen is a NataliTaliMemo built from JSON and an
 * action listener that a subclass supplies, placed in a FrameLayout with a light background.
 * onCreateView creates mMemo, and onStart later relies on it to push the screen's title to the
 * host toolbar and to reset the scroll position. openFragment lets a screen push another screen
 * onto the back stack inside the host's fragment container.
 */
package com.dordanor.SideMenu;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.Label;
import com.dordanor.Views.NataliTaliMemo;
import com.dordanor.Views.StyleGuide;
import com.dordanor.base.R;

public abstract class SideMenuBaseFragment extends Fragment {
    public interface SideMenuCallbacks {
        void dismiss();
        void updateToolbar(View titleView, boolean isBackVisible);
        void onVerticalScroll(int y);
    }

    /**
     * Passed in by the host. onStart tolerates null, but the scroll listener calls it without a
     * check.
     */
    protected final SideMenuCallbacks mCallback;
    protected NataliTaliMemo mMemo;

    public SideMenuBaseFragment(SideMenuCallbacks callback) {
        mCallback = callback;
    }

    protected abstract View getTitleView();
    protected abstract String getMemoJson();
    protected abstract NataliTaliMemo.OnActionListener getMemoActionListener();

    /**
     * Default false, so onStart asks the host to show the back button. The root menu screen
     * overrides this to hide it.
     */
    protected boolean isTopFragment(){
        return false;
    }

    protected Label getDefaultTitleLabel(String titleText){
        Label title = new Label(getActivity());
        title.setStyle(StyleGuide.Style.ITEM);
        title.setColor(StyleGuide.COLOR.PRIMARY);
        title.setText(StringsLocalizer.localize(titleText));
        return title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();

        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(StyleGuide.COLOR.BACKGROUND_LIGHT);

        // The subclass hooks run here, during view creation, so their implementations may use the
        // attached activity.
        mMemo = new NataliTaliMemo(activity, getMemoJson(), getMemoActionListener());
        int margin = (int) activity.getResources().getDimension(R.dimen.activity_horizontal_margin);
        mMemo.setScrollViewHorzPadding(margin);
        root.addView(mMemo);

        // OnScrollChangeListener exists only from API 23, so scroll positions are not forwarded on
        // older devices.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            mMemo.setOnScrollListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    mCallback.onVerticalScroll(scrollY);
                }
            });

        return root;
    }


    @Override
    public void onStart(){
        super.onStart();
        // onStart also runs when a screen returns from the back stack, so the toolbar is refreshed
        // each time a screen becomes visible again.
        if(mCallback != null)
            mCallback.updateToolbar(getTitleView(), !isTopFragment());
        mMemo.scrollToTop();
    }

    protected void openFragment(Fragment fragment){
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The four animations are enter, exit, pop-enter and pop-exit. Going forward slides in
        // from the right, and going back reverses that.
        transaction.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right);
        transaction.replace(R.id.fragment_container, fragment);
        // The screen is kept on the back stack so that Back restores the previous one. The host
        // layout must contain a view with the id fragment_container.
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
