/*
 * Turns the multi-select dialog into a reorder screen: select-all is off, a long press starts a
 * drag in the grid, finger movement updates the drag, and lifting the finger ends it and enables a
 * Save bar at the bottom. Save hands the adapter's current item list to the Callback and dismisses
 * the dialog. The adapter's moveItems carries out the reorder on that list.
 */
package com.dordanor.MultiSelect;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.GestureDetectorCompat;

import com.dordanor.Content.AnnotatedQuad;
import com.dordanor.Content.SimpleGridViewAdapter;
import com.dordanor.UIUtils;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.ConfirmBar;
import com.dordanor.Views.GridView;
import com.dordanor.base.R;

import java.util.ArrayList;
import java.util.List;

public class DragAndDropSelectionController extends BaseMultiSelectController
{
    private Callback mCallback;
    private ConfirmBar mConfirmBar;
    /**
     * Stays false until the first completed drag; the ConfirmBar provider's isActive returns this
     * value.
     */
    private boolean isSaveEnabled = false;

    public interface Callback
    {
        void onPhotosDropped(List<AnnotatedQuad> reorderedQuads);
    }

    public DragAndDropSelectionController()
    {
        // The toolbar does not exist yet at this point, so the title is only stored for
        // onCreateView.
        setTitle(StringsLocalizer.Localize("Reorder photos"));
    }

    private class DragAndDropAdapter extends BaseMultiSelectController.Adapter
    {
        DragAndDropAdapter(List<AnnotatedQuad> quads)
        {
            super(quads);
        }

        /**
         * Removes the items one by one, shifting each index by the number of items already
         * removed, because every removal moves later items one place left; this expects ascending
         * indexes. The block is then inserted at toIndex in the shortened list. For example,
         * [A,B,C,D,E] with indexes [1,3] and toIndex 0: B is removed, then D at 3-1=2, leaving
         * [A,C,E], and the result is [B,D,A,C,E].
         */
        @Override
        public void moveItems(List<Integer> indexes, int toIndex)
        {
            List<AnnotatedQuad> quads = getQuads();
            List<AnnotatedQuad> movedItems = new ArrayList<>(indexes.size());
            
            int removeShift = 0;
            for (Integer index : indexes)
            {
                movedItems.add(quads.remove(index - removeShift));
                removeShift++;
            }
            
            quads.addAll(toIndex, movedItems);
        }
    }

    private void showSaveButton()
    {
        // The flag is set before update, so the provider's isActive already returns true when the
        // bar refreshes.
        isSaveEnabled = true;
        mConfirmBar.update(1);
    }

    @Override
    protected SimpleGridViewAdapter<ThumbView> createAdapter(List<AnnotatedQuad> quads)
    {
        return new DragAndDropAdapter(quads);
    }

    @Override
    protected boolean isSelectAllEnabled()
    {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup root = (ViewGroup)super.onCreateView(inflater, container, savedInstanceState);
        if (root == null)
        {
            return null;
        }

        Activity activity = requireActivity();

        final GridView gridView = getGridView();
        // A long press starts the drag from the pressed point.
        GestureDetectorCompat gestureDetector = new GestureDetectorCompat(activity, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public void onLongPress(MotionEvent event)
            {
                Log.d("Reorder", "Drag started " + event);
                gridView.startDrag(event);
            }
        });
        gestureDetector.setIsLongpressEnabled(true);
        gridView.setGestureDetector(gestureDetector);
        gridView.setScalingOnSelection(true);

        // Consumes events only while a drag is active. Otherwise it returns false, so the grid
        // handles scrolling and taps as usual.
        gridView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                if (!gridView.isDragActive())
                {
                    return false;
                }

                switch (event.getAction())
                {
                    case MotionEvent.ACTION_UP:
                        if (gridView.isDragActive())
                        {
                            // Lifting the finger finishes the drag, and only then does Save become
                            // available.
                            gridView.endDrag(event);
                            showSaveButton();
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (gridView.isDragActive())
                        {
                            gridView.setDragMovement(event);
                            return true;
                        }
                        break;
                }
                return false;
            }
        });

        mConfirmBar = new ConfirmBar(activity);
        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The callback is optional; the dialog is dismissed either way.
                if (mCallback != null)
                {
                    // Passes the adapter's list, which moveItems has reordered in place.
                    mCallback.onPhotosDropped(getAdapter().getQuads());
                }
                dismissAllowingStateLoss();
            }
        };

        mConfirmBar.setProvider(new ConfirmBar.ConfirmActionProvider(listener)
        {
            @Override
            public String getConfirmText(int selectionCount)
            {
                return StringsLocalizer.localize("Save");
            }

            @Override
            public String getEmptyText(int selectionCount)
            {
                // Shown while isActive is false, which means before any drag has finished.
                return StringsLocalizer.localize("Select photos, long tap & drag");
            }

            @Override
            public boolean isActive(int selectionCount)
            {
                return isSaveEnabled;
            }
        });

        Resources res = activity.getResources();
        // The bar height sets the bar's size, the bounce-in offset and the grid's extra padding,
        // so the last row can scroll clear of the bar.
        int bottomBarHeight = (int) res.getDimension(R.dimen.bottom_bar_height);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                bottomBarHeight);
        lp.gravity = Gravity.BOTTOM;
        mConfirmBar.setLayoutParams(lp);
        mConfirmBar.setConfirmHorizontalPadding(UIUtils.dpToPxi(80, activity));
        // Starts in the inactive state, showing the empty text.
        mConfirmBar.update(0);
        UIUtils.bounceAnimationFromBottom(mConfirmBar, bottomBarHeight, 750);
        root.addView(mConfirmBar);
        gridView.setExtraPadding(bottomBarHeight);

        return root;
    }

    @Override
    protected void onSelectionChanged()
    {
        super.onSelectionChanged();
        getGridView().scaleOnSelection();
    }

    public void setCallback(Callback callback)
    {
        mCallback = callback;
    }
}
