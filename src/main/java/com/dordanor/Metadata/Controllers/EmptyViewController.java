/*
 * Builds a blank full-screen screen: the constructor switches on full-screen mode and hides the
 * toolbar, and createView returns an empty light-background FrameLayout that fills its parent.
 */
package com.dordanor.Metadata.Controllers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dordanor.BaseActivity;
import com.dordanor.Controller;
import com.dordanor.Views.StyleGuide;

public class EmptyViewController extends Controller {
    public EmptyViewController(BaseActivity activity) {
        super(activity);
        setFullScreen(true);
        setToolbarVisible(false);
    }

    @Override
    protected View createView() {
        FrameLayout view = new FrameLayout(getActivity());
        view.setBackgroundColor(StyleGuide.COLOR.BACKGROUND_LIGHT);

        // Both dimensions match the parent, so the background covers the whole area the controller
        // is given.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }
}
