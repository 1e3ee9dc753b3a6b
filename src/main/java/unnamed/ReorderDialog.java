package unnamed;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.GestureDetectorCompat;

import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.GridView;
import com.dordanor.colorize.R;

import java.util.LinkedList;

/**
 * "Reorder photos": the album's photos in a grid, the selected ones are dragged to a new place
 * with a long tap; "Save" hands the new order to the listener.
 */
public final class ReorderDialog extends SavePhotosDialog {
    public LinkedList selectedItems;
    public ReorderListener listener;
    public boolean hasChanges;
    public BottomBarView bottomBar;

    public ReorderDialog() {
        super();
        title = StringsLocalizer.localize("REORDER PHOTOS");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        final GridView grid = gridView;
        // The album's selection is what gets dragged.
        if (selectedItems != null) {
            grid.selectedIndexes.addAll(selectedItems);
        }
        GestureDetectorCompat detector = new GestureDetectorCompat(requireContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent event) {
                startDrag(event);
            }
        });
        detector.setIsLongpressEnabled(true);
        grid.setGestureDetector(detector);
        grid.setScalingOnSelection(true);
        grid.setOnTouchListener(new ReorderTouchListener(this, grid));

        bottomBar = new BottomBarView(requireContext());
        bottomBar.setProvider(new SelectionHintProvider(this, new ClickAction(13, this)));
        int barHeight = (int) getResources().getDimension(R.dimen.bottom_bar_height);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight);
        params.gravity = Gravity.BOTTOM;
        bottomBar.setLayoutParams(params);
        bottomBar.setConfirmHorizontalPadding(UiUtils.dipToPxRounded(80.0F, requireContext()));
        // hasChanges is still false, so the bar starts with the hint.
        bottomBar.updateState(0);
        root.addView(bottomBar);
        // Keeps the last rows from hiding behind the bar.
        grid.setExtraPadding(barHeight);
        return root;
    }

    /**
     * A long tap picks up the selected photos (the tapped one too) and lets the grid drag them.
     */
    public final void startDrag(MotionEvent event) {
        GridView grid = gridView;
        int index = -1;
        for (Object entry : grid.visibleItemViews.entrySet()) {
            java.util.Map.Entry item = (java.util.Map.Entry) entry;
            View cell = (View) item.getValue();
            if (event.getX() >= cell.getLeft() && event.getX() < cell.getRight()
                    && event.getY() + grid.getScrollY() >= cell.getTop() && event.getY() + grid.getScrollY() < cell.getBottom()) {
                index = ((Integer) item.getKey()).intValue();
            }
        }
        if (index >= 0) {
            grid.selectedIndexes.add(Integer.valueOf(index));
        }
        for (Integer selected : grid.selectedIndexes) {
            BaseImageView cell = grid.obtainItemView(selected.intValue());
            grid.selectedItems.put(selected, (AbstractImageView) cell);
        }
        grid.touchPoint = new android.graphics.Point((int) event.getX(), (int) event.getY());
        grid.autoScrolling = true;
        grid.dragging = true;
        grid.layoutSelectedItems(true);
    }

    /**
     * "Save": the photos in their new order go to the listener, and the dialog closes.
     */
    public final void saveOrder() {
        if (listener != null) {
            listener.onReorder(adapter.items);
        }
        dismissAllowingStateLoss();
    }
}
