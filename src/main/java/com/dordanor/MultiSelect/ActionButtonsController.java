/*
 * Base for screens that show a subclass-built selection view with a grid of action buttons laid
 * over it. createView wraps both in a FrameLayout padded above the navigation bar, fills the grid
 * from buildActionButtons and syncs the selection once. The selection view's bottom padding
 * follows how much of the grid is on screen. It is recomputed when the grid changes size and after
 * the one-time entrance bounce in willAppear.
 */
package com.dordanor.MultiSelect;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dordanor.BaseActivity;
import com.dordanor.Controller;
import com.dordanor.Views.ActionGridView;
import com.dordanor.Views.UIUtils;

public abstract class ActionButtonsController extends Controller implements ActionGridView.PhotoSelector
{
    /**
     * Delay passed to the entrance bounce of the button grid, which runs only on the first
     * willAppear.
     */
    private static final int ACTION_BUTTON_DELAY = 1500;

    private ViewGroup mSelectionView;
    /**
     * Bottom padding the selection view had when it was built; updateBottomPadding always adds to
     * this base, so repeated calls do not pile up.
     */
    private int mDefaultBottomPadding = 0;
    protected ActionGridView mButtonsView;
    private boolean mAlreadyAppeared;

    public ActionButtonsController(BaseActivity baseActivity)
    {
        super(baseActivity);
    }

    protected abstract ViewGroup createSelectionView(final ViewGroup container);

    @Override
    protected final View createView()
    {
        final BaseActivity baseActivity = getActivity();

        FrameLayout layout = new FrameLayout(baseActivity);
        // Bottom padding keeps both children above the system navigation bar.
        layout.setPadding(0,0,0, UIUtils.getNavBarHeight(getActivity()));

        mSelectionView = createSelectionView(layout);

        mButtonsView = ActionGridView.createActionGridView(baseActivity, this);
        mButtonsView.setActionItems(buildActionButtons());
        // Read after the subclass built the view and before any padding update, so it is the
        // view's own padding.
        mDefaultBottomPadding = mSelectionView.getPaddingBottom();

        // Lets the subclass react to the initial selection once both views exist.
        onSelectionChanged();

        // Added last, so it sits above anything the subclass put in the container.
        layout.addView(mButtonsView);

        return layout;
    }

    @Override
    public void onGridSizeChanged()
    {
        updateBottomPadding();
    }

    protected void showButtons(final boolean show)
    {
        if (show)
            mButtonsView.animate().setDuration(400).translationY(0).start();
        else
            mButtonsView.animate().setDuration(400).translationY(mButtonsView.getMeasuredHeight()).start();
    }

    protected void updateBottomPadding()
    {
        // Bottom padding covers the visible part of the grid, e.g. base 16, grid height 200:
        // hidden at translation 200 gives 16, fully shown at 0 gives 216.
        mSelectionView.setPadding(
                mSelectionView.getPaddingLeft(),
                mSelectionView.getPaddingTop(),
                mSelectionView.getPaddingRight(),
                mDefaultBottomPadding + mButtonsView.getMeasuredHeight() - (int)mButtonsView.getTranslationY());
    }

    @Override
    public void willAppear()
    {
        super.willAppear();

        if (mAlreadyAppeared)
            return;

        mAlreadyAppeared = true;

        // Starts the grid one measured height below its place so it slides up from off-screen.
        UIUtils.bounceAnimationFromBottom(mButtonsView, mButtonsView.getMeasuredHeight(), ACTION_BUTTON_DELAY, new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Padding is updated only once the bounce ends, when the translation has settled.
                updateBottomPadding();
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });


    }
}
