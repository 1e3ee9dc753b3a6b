/*
 * Shows a bottom bar with a confirm control for the picked photos and keeps its count in step with
 * the selection. createContainer builds and sizes the bar and then sets the count, so
 * updateSelectionCount works only after createContainer has run. This screen offers no result
 * launcher.
 */
package com.dordanor.share;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;

import com.dordanor.colorize.R;

import java.util.List;

import unnamed.BaseShareSelectionActivity;
import unnamed.BottomBarView;
import unnamed.ClickHandler;
import unnamed.ConfirmProvider;
import unnamed.UiUtils;

public class ShareSelectionToDordanorActivity extends BaseShareSelectionActivity {
    public BottomBarView selectionView;

    public static final int DEFAULT_CODE = 0;

    @Override
    public final ViewGroup createContainer() {
        selectionView = new BottomBarView(this);
        ClickHandler clickHandler = new ClickHandler(28, this);
        selectionView.setProvider(new ConfirmProvider(clickHandler));
        // getDimension returns pixels as a float, and the cast truncates it; for example, 56.75
        // becomes 56.
        int height = (int) getResources().getDimension(R.dimen.bottom_bar_height);
        // Full width at the fixed bottom_bar_height, aligned to the parent's bottom.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        selectionView.setLayoutParams(layoutParams);

        float padding = UiUtils.dipToPx(80.0F, this);
        // The 80 value converted by dipToPx is rounded to the nearest pixel, not truncated; for
        // example, 209.6 becomes 210.
        int roundedPadding = Math.round(padding);
        selectionView.setConfirmHorizontalPadding(roundedPadding);
        updateSelectionCount();

        return selectionView;
    }

    @Override
    public final void updateSelectionCount() {
        List selectedItems = getSelectedItems();
        selectionView.updateState(selectedItems.size());
    }

    @Override
    public final ActivityResultLauncher getResultLauncher() {
        return null;
    }
}
