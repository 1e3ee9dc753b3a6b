/*
 * Dialog fragment that hosts the side menu. It has a toolbar with a left close/back button above a
 * child fragment container, which starts on the main menu page. Pages reach it through
 * SideMenuCallbacks to set the toolbar title and icon and to report scrolling. Back steps through
 * the child back stack one page at a time, and dismisses the dialog once the stack is empty.
 */
package com.dordanor.SideMenu;

import android.content.DialogInterface;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dordanor.Utilities.IconFactory;
import com.dordanor.Views.DrawableView;
import com.dordanor.Views.DordanorDialogFragment;
import com.dordanor.Views.StyleGuide;
import com.dordanor.Views.Toolbar;
import com.dordanor.base.R;

public class SideMenuActivity extends DordanorDialogFragment implements SideMenuBaseFragment.SideMenuCallbacks {
    public static final String TAG_SIDEMENU = "SideMenu";
    private Toolbar mToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The pages take this dialog in their constructors and can't be rebuilt from saved state,
        // so they are not restored; onCreateView adds the root page again.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.side_menu, container, false);

        mToolbar = view.findViewById(R.id.toolbar);
        DrawableView closeButton = DrawableView.createCloseButton(inflater.getContext(), StyleGuide.COLOR.TITLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar button takes the same path as a back press, so it goes back a page
                // or closes the menu.
                onBack();
            }
        });
        closeButton.setFadeOut(true);
        mToolbar.setElevation(0);
        mToolbar.setLeftView(closeButton);

        FragmentManager fragmentManager = this.getChildFragmentManager();
        FragmentTransaction trans = fragmentManager.beginTransaction();
        // The root page is added without a back stack entry. The count is therefore 0 on the main
        // page, and onBack dismisses from there.
        SideMenuMainFragment mainFragment = new SideMenuMainFragment(this);
        trans.add(R.id.fragment_container, mainFragment);
        trans.commit();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected boolean onBack() {
        if (this.getChildFragmentManager().getBackStackEntryCount() > 0) {
            // Remove a sub fragment
            this.getChildFragmentManager().popBackStack();
        } else {
            // Remove me
            this.dismiss();
        }
        // Mark that we handled the back event
        return true;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void updateToolbar(View titleView, boolean isBack) {
        // Fades the title swap on the toolbar.
        TransitionManager.beginDelayedTransition(mToolbar, new Fade());
        mToolbar.setCenterView(titleView);

        IconFactory.IconDrawable backOrClose;


        int fillColor = StyleGuide.COLOR.TITLE;

        // isBack shows a back arrow, and otherwise a close icon. The left view must be the
        // DrawableView set in onCreateView for the cast below.
        if (isBack) {
            backOrClose = IconFactory.getIconDrawable("navigation/back", fillColor);
        } else {
            backOrClose = IconFactory.getIconDrawable("item/controllers/close", fillColor);
        }

        ((DrawableView) mToolbar.getLeftView()).setDrawable(backOrClose, true);
    }

    @Override
    public void onVerticalScroll(int y) {
        // Elevation is 0 only at the top (y == 0); any other offset gives 20, so a shadow appears
        // once content scrolls under the toolbar.
        mToolbar.setElevation(y == 0 ? 0 : 20);
    }
}
