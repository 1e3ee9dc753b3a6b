/*
 * Touch listener that finishes a drag reorder in a GridView for a ReorderDialog. While the grid is
 * auto-scrolling, move events go to setDragMovement and the up event drops the selected items. On
 * that drop the adapter moves them, the map of visible item views is rekeyed to the new positions,
 * selection state is reset and the grid lays out again with animation. Dialog state is then marked
 * changed. Events outside auto-scrolling return false, leaving them unhandled.
 */
package unnamed;

import android.animation.Animator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dordanor.Views.GridView;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ReorderTouchListener implements View.OnTouchListener {
    public final GridView gridView;
    public final ReorderDialog owner;

    public ReorderTouchListener(ReorderDialog ownerRef, GridView gridView) {
        this.gridView = gridView;
        this.owner = ownerRef;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        GridView gridViewRef = this.gridView;
        if (gridViewRef.autoScrolling) {
            // Only UP and MOVE are consumed; other actions fall through to false.
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {
                if (gridViewRef.autoScrolling) {
                    HashMap visibleItems = gridViewRef.visibleItemViews;
                    int newPos = gridViewRef.findIndexAt((int) event.getX(), (int) event.getY());
                    gridViewRef.animationDuration = 0L;
                    HashMap selected = gridViewRef.selectedItems;
                    // A negative newPos is treated as a drop on no item.
                    if (newPos >= 0) {
                        // Selected positions are sorted ascending, which the shift count below
                        // depends on.
                        List selectedKeys = Arrays.asList((Integer[]) selected.keySet().toArray(new Integer[1]));
                        Collections.sort(selectedKeys);
                        Log.d("Reorder", "Moving " + selectedKeys + " to " + newPos);
                        // The block goes at newPos but no later than the item count minus the
                        // selection size, so it fits at the end. Example: 10 items, selected 2 and
                        // 5, dropped on 7: the limit is 8, so insertIndex is 7; a drop on 9 would
                        // give 8.
                        int insertIndex = gridViewRef.adapter.getCount(gridViewRef) - selectedKeys.size();
                        if (insertIndex >= newPos) {
                            insertIndex = newPos;
                        }
                        ((PhotoGridAdapter) gridViewRef.adapter).moveItems(insertIndex, selectedKeys);
                        // Visible views are rekeyed to the adapter's new order, walking visible
                        // positions in ascending order.
                        List visibleKeys = Arrays.asList((Integer[]) visibleItems.keySet().toArray(new Integer[1]));
                        Collections.sort(visibleKeys);
                        HashMap newItems = new HashMap();
                        int shiftCounter = 0;
                        Iterator it = visibleKeys.iterator();
                        while (it.hasNext()) {
                            Integer key = (Integer) it.next();
                            int keyValue = key;
                            // Selected views get their keys in the later loop.
                            if (selectedKeys.contains(key)) {
                                continue;
                            }
                            // Count the moved items that sat before this one.
                            for (; shiftCounter < selectedKeys.size(); shiftCounter++) {
                                if (((Integer) selectedKeys.get(shiftCounter)).intValue() >= keyValue) {
                                    break;
                                }
                            }
                            // shiftCounter only moves forward because keys come in ascending
                            // order, so it equals the number of selected positions below keyValue.
                            // Continuing the example, key 6 has two moved items before it and
                            // becomes 4. Key 9 becomes 7, which is not below insertIndex 7, so it
                            // is pushed up by two to 9.
                            int adjustedPos = keyValue - shiftCounter;
                            if (adjustedPos >= insertIndex) {
                                adjustedPos += selectedKeys.size();
                                newItems.put(Integer.valueOf(adjustedPos), (BaseImageView) visibleItems.get(key));
                                Log.d("Reorder", "New visible Item >dropIndex " + adjustedPos + " / " + visibleItems.get(key));
                            } else {
                                newItems.put(adjustedPos, (BaseImageView) visibleItems.get(key));
                                Log.d("Reorder", "New visible Item <dropIndex " + adjustedPos + " / " + visibleItems.get(key));
                            }
                        }
                        int count = 0;
                        Iterator selectedIter = selectedKeys.iterator();
                        while (selectedIter.hasNext()) {
                            Integer idx = (Integer) selectedIter.next();
                            BaseImageView imageView = (BaseImageView) visibleItems.get(idx);
                            // Any running frame animation of a moved view is cancelled and its
                            // position reset to -1 before it gets a new key.
                            Animator currentAnim = gridViewRef.contentLayout.getFrameAnimator(imageView);
                            if (currentAnim != null) {
                                currentAnim.cancel();
                            }
                            AbstractImageView base = (AbstractImageView) imageView;
                            base.setPosition(-1);
                            // Moved views take consecutive keys from insertIndex in ascending
                            // original order: in the example 2 becomes 7 and 5 becomes 8.
                            int movedPos = insertIndex + count;
                            newItems.put(movedPos, imageView);
                            Log.d("Reorder", "New visible Item (moved) " + movedPos + " / " + imageView);
                            count++;
                        }
                        // The map is refilled in place, so every holder of visibleItemViews sees
                        // the new keys.
                        visibleItems.clear();
                        visibleItems.putAll(newItems);
                    } else {
                        // A drop on no item keeps the order and only resets each selected view's
                        // position to -1.
                        Iterator valuesIter = selected.values().iterator();
                        while (valuesIter.hasNext()) {
                            AbstractImageView item = (AbstractImageView) valuesIter.next();
                            item.setPosition(-1);
                        }
                    }
                    // Cleanup runs for both branches: the selection is cleared, the drag flags are
                    // turned off, the overlay is hidden and an animated layout is requested.
                    selected.clear();
                    gridViewRef.autoScrolling = false;
                    gridViewRef.dragging = false;
                    View overlay = gridViewRef.selectionView;
                    if (overlay != null) {
                        overlay.setVisibility(View.GONE);
                    }
                    gridViewRef.selectedIndexes.clear();
                    gridViewRef.animateNextLayout = true;
                    gridViewRef.layoutItems(true);
                    // The dialog is marked changed and its bottom bar is set to state 1 even when
                    // no item was under the finger.
                    ReorderDialog dialogRef = this.owner;
                    dialogRef.hasChanges = true;
                    dialogRef.bottomBar.updateState(1);
                    return true;
                }
            } else if (action == MotionEvent.ACTION_MOVE && gridViewRef.autoScrolling) {
                // Moves during auto-scrolling drive the drag position and are consumed.
                gridViewRef.setDragMovement(event);
                return true;
            }
        }
        return false;
    }
}
