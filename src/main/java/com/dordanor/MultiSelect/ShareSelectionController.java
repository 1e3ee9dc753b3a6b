/*
 * Selection screen whose bottom overlay is a grid of share actions instead of a confirm bar.
 * createView places that grid along the bottom of the base layout in share mode and syncs it with
 * the current selection count, which onSelectionChanged keeps current afterwards. On first
 * appearance the grid bounces in from below after getShareGridAnimationDelay, and the photo grid
 * is padded by the share grid's measured height.
 */
package com.dordanor.MultiSelect;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dordanor.BaseActivity;
import com.dordanor.BaseMainActivity;
import com.dordanor.Content.Album;
import com.dordanor.Content.AnnotatedQuad;
import com.dordanor.Utilities.ShareUtils;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.ActionGridView;
import com.dordanor.Views.UIUtils;

import java.util.List;

public class ShareSelectionController extends BaseMultiSelectController implements ActionGridView.PhotoSelector
{
    /**
     * Guards willAppear so the entrance animation and padding run only once per instance.
     */
    private boolean mAlreadyAppeared;
    protected ActionGridView mButtonsView;
    private final Album mAlbum;

    public ShareSelectionController(BaseActivity baseActivity, final Album album)
    {
        super(baseActivity);
        mAlbum = album;
        setTitle(StringsLocalizer.Localize("Share photos"));
    }

    @Override
    public List<ActionGridView.ActionItem> buildActionButtons()
    {
        // Share items are built for the hosting activity, which must be a BaseMainActivity, with
        // the provider from getShareProvider.
        return ShareUtils.createShareActionItems((BaseMainActivity)getActivity(), null, getShareProvider(), false, false);
    }

    @Override
    protected View createView()
    {
        // Cast requires the hosting activity to be a BaseMainActivity.
        final BaseMainActivity baseActivity = (BaseMainActivity)getActivity();

        final FrameLayout layout = (FrameLayout)super.createView();

        // Nothing to decorate when the base class builds no view.
        if (layout==null)
            return null;

        mButtonsView = ActionGridView.createActionGridView(baseActivity, this);
        mButtonsView.setShareMode(baseActivity, getShareProvider(), false, false);

        // WRAP_CONTENT with bottom gravity lets the grid take its own height and sit along the
        // bottom edge.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        mButtonsView.setLayoutParams(params);

        // Called before the grid is added, so it starts with the current count.
        onSelectionChanged();

        layout.addView(mButtonsView);

        // Asks for a new layout pass so the added grid gets measured; willAppear later reads its
        // measured height.
        layout.requestLayout();
        getGridView().requestLayout();

        return layout;
    }

    @Override
    public List<AnnotatedQuad> getSelectedPhotos()
    {
        return getSelectedQuads();
    }

    @Override
    public void onDelete(List<AnnotatedQuad> tiles)
    {
    }

    @Override
    public void onGridSizeChanged()
    {
    }

    @Override
    public void onSelectionChanged()
    {
        mButtonsView.setNumberOfSelectedItems(getShareProvider(), getSelectedIndexes().size());
    }

    /**
     * Subclasses can override this to change when the share grid starts its bounce.
     */
    protected long getShareGridAnimationDelay()
    {
        return 750;
    }

    protected ShareUtils.ShareProvider getShareProvider()
    {
        return null;
    }

    @Override
    public void reload()
    {

    }

    @Override
    public void willAppear()
    {
        super.willAppear();

        if (mAlreadyAppeared)
            return;

        mAlreadyAppeared = true;

        // Grid starts one measured height below its place, so it slides up from off-screen.
        UIUtils.bounceAnimationFromBottom(mButtonsView, mButtonsView.getMeasuredHeight(), getShareGridAnimationDelay());

        // Padding the photo grid by the same height keeps its last row from ending under the share
        // grid.
        getGridView().setExtraPadding(mButtonsView.getMeasuredHeight());
    }
}
