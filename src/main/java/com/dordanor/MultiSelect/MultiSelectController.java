/*
 * Adds an 80dp confirmation bar to the bottom of the multi-select layout and passes the chosen
 * quads to a caller-supplied handler when it is tapped. The bar's text comes from three
 * replaceable titles that are read on each update, and onSelectionChanged gives it the current
 * selection count. The grid gets extra padding equal to the bar height, and the bar bounces in
 * from below when the view is built.
 */
package com.dordanor.MultiSelect;

import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dordanor.BaseActivity;
import com.dordanor.Content.AnnotatedQuad;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.ConfirmBar;
import com.dordanor.Views.UIUtils;

import java.util.List;
import java.util.Set;

public class MultiSelectController extends BaseMultiSelectController
{
    private String mEmptySelectionTitle;
    private ConfirmBar mConfirmBar;
    private String mConfirmationTitle;
    private String mConfirmationTitleSingular;

    private ConfirmationHandler mConfirmationHandler;

    public MultiSelectController(BaseActivity baseActivity)
    {
        super(baseActivity);

        // Defaults are localized here and the setters can replace them; the confirm provider reads
        // these fields on every call, so a change shows on the bar's next update.
        mConfirmationTitleSingular = StringsLocalizer.Localize("Save 1 photo");
        // Used with String.format and an int count, so any replacement needs one integer
        // placeholder such as %d.
        mConfirmationTitle = StringsLocalizer.Localize("Save %d photos");
        mEmptySelectionTitle = StringsLocalizer.Localize("0 photos selected");
    }

    @Override
    protected View createView()
    {
        final FrameLayout layout = (FrameLayout)super.createView();

        // When the base class builds no view there is nothing to add the bar to.
        if (layout==null)
            return null;

        final BaseActivity baseActivity = getActivity();
        // Bar height of 80dp in pixels; the same value sizes the grid's extra padding further
        // down.
        int height = UIUtils.dpToPxi(80, baseActivity);

        mConfirmBar = new ConfirmBar(baseActivity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.gravity = Gravity.BOTTOM;
        mConfirmBar.setLayoutParams(params);

        layout.addView(mConfirmBar);

        final OnClickListener confirmListener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A tap with no handler set does nothing; the handler gets the quads from
                // getSelectedQuads at tap time.
                if (mConfirmationHandler!=null)
                    mConfirmationHandler.onSelectionConfirmed(getSelectedQuads());
            }
        };

        mConfirmBar.setProvider(new ConfirmBar.MinMaxConfirmActionProvider(confirmListener, 0)
        {
            @Override
            public String getConfirmText(int selectedCount)
            {
                // Counts above one use the plural format, e.g. 3 fills the placeholder with 3; a
                // count of 1 or less gets the singular title.
                if (selectedCount>1)
                    return String.format(mConfirmationTitle, selectedCount);
                else
                    return mConfirmationTitleSingular;
            }
            @Override
            public String getEmptyText(int maxSelectedCount)
            {
                return mEmptySelectionTitle;
            }
        });

        // Extra padding equal to the bar height lets the grid scroll its last items clear of the
        // bar.
        getGridView().setExtraPadding(height);

        // Bar starts its own height below the bottom and bounces in after a delay of 750.
        UIUtils.bounceAnimationFromBottom(mConfirmBar, height, 750);

        return layout;
    }

    public ConfirmationHandler getConfirmationHandler()
    {
        return mConfirmationHandler;
    }

    public String getConfirmationTitle()
    {
        return mConfirmationTitle;
    }

    public String getConfirmationTitleSingular()
    {
        return mConfirmationTitleSingular;
    }

    public String getEmptySelectionTitle()
    {
        return mEmptySelectionTitle;
    }

    @Override
    protected void onSelectionChanged()
    {
        final Set<Integer> selectedIndices = getSelectedIndexes();
        final int selectionSize = selectedIndices.size();
        // Only the size of the selection reaches the bar; its provider turns that count into text.
        mConfirmBar.update(selectionSize);
    }

    public void setConfirmationHandler(ConfirmationHandler confirmationHandler)
    {
        mConfirmationHandler = confirmationHandler;
    }

    public void setConfirmationTitle(String confirmationTitle)
    {
        mConfirmationTitle = confirmationTitle;
    }

    public void setConfirmationTitleSingular(String confirmationTitleSingular)
    {
        mConfirmationTitleSingular = confirmationTitleSingular;
    }

    public void setEmptySelectionTitle(String emptySelectionTitle)
    {
        mEmptySelectionTitle = emptySelectionTitle;
    }

    /**
     * Callback for the confirm tap, given the selected quads.
     */
    public interface ConfirmationHandler
    {
        void onSelectionConfirmed(final List<AnnotatedQuad> list);
    }
}
