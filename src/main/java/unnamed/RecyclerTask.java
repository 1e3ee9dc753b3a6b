/*
 * Runs one of two RecyclerView jobs, chosen by type. Type 0 checks the view's flags and, only when
 * no layout is pending, requests a layout or acts directly. Any other type starts the item
 * animator's pending animations in phases. Removals fade out at once, changes and moves follow
 * after the removal duration, and additions wait until all of those have finished. Each pending
 * list is copied into a batch and cleared before dispatch, so items queued later go to the next
 * run.
 */
package unnamed;

import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.WeakHashMap;

public final class RecyclerTask
implements Runnable {

    public final int type;
    public final RecyclerView recyclerView;

    public RecyclerTask(RecyclerView recyclerView, int type) {
        this.type = type;
        this.recyclerView = recyclerView;
    }

    public final void run() {
        int type = this.type;
        RecyclerView recyclerView = this.recyclerView;
        switch (type) {
            case 0: {
                // Nothing happens when w0 is clear or a layout is already requested.
                if (recyclerView.w0 && !recyclerView.isLayoutRequested()) {
                    if (!recyclerView.u0) {
                        recyclerView.requestLayout();
                    } else if (recyclerView.z0) {
                        recyclerView.y0 = true;
                    } else {
                        recyclerView.p();
                    }
                }
                return;
            }
            default: {
                androidx.recyclerview.widget.d itemAnimator = recyclerView.O0;
                if (itemAnimator != null) {
                    // The item animator must be a PendingAnimations, or this cast throws.
                    PendingAnimations pendingAnimations = (PendingAnimations)itemAnimator;
                    long duration = pendingAnimations.duration;
                    ArrayList pendingRemovals = pendingAnimations.pendingRemovals;
                    boolean removalsEmpty = pendingRemovals.isEmpty();
                    ArrayList pendingChanges = pendingAnimations.pendingChanges;
                    boolean changesEmpty = pendingChanges.isEmpty();
                    ArrayList pendingMoves = pendingAnimations.pendingMoves;
                    boolean movesEmpty = pendingMoves.isEmpty();
                    ArrayList pendingAdds = pendingAnimations.pendingAdds;
                    boolean addsEmpty = pendingAdds.isEmpty();
                    // removals start at once; changes and moves wait for them, additions wait for all
                    if (!removalsEmpty || !changesEmpty || !addsEmpty || !movesEmpty) {
                        int size = pendingRemovals.size();
                        // Each removal is recorded as animating before its fade to alpha 0 starts.
                        // The listener then receives the holder, animator and view when the fade
                        // ends.
                        for (int i = 0; i < size; ++i) {
                            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder)pendingRemovals.get(i);
                            View itemView = holder.itemView;
                            ViewPropertyAnimator animator = itemView.animate();
                            pendingAnimations.animatingRemovals.add(holder);
                            animator.setDuration(duration).alpha(0.0f).setListener(new AlphaAnimatorListener(pendingAnimations, holder, animator, itemView, 0)).start();
                        }
                        pendingRemovals.clear();
                        if (!changesEmpty) {
                            // The batch is a copy, so clearing the pending list does not empty the
                            // batch that the dispatch task works on.
                            ArrayList batch = new ArrayList<>();
                            batch.addAll(pendingChanges);
                            pendingAnimations.changeBatches.add(batch);
                            pendingChanges.clear();
                            DispatchTask dispatchTask = new DispatchTask(8, pendingAnimations, batch, false);
                            // When removals run, the change dispatch is delayed by the removal
                            // duration on the first item's view. The batch is never empty because
                            // the pending list was not.
                            if (!removalsEmpty) {
                                View itemView = ((ChangeInfo)batch.get(0)).holder.itemView;
                                WeakHashMap views = TransitionNames.views;
                                itemView.postOnAnimationDelayed(dispatchTask, duration);
                            } else {
                                dispatchTask.run();
                            }
                        }
                        if (!movesEmpty) {
                            ArrayList batch = new ArrayList<>();
                            batch.addAll(pendingMoves);
                            pendingAnimations.moveBatches.add(batch);
                            pendingMoves.clear();
                            TaskRunner2 taskRunner = new TaskRunner2(9, pendingAnimations, batch, false);
                            // Moves use the same rule as changes: immediate without removals,
                            // otherwise delayed by the removal duration.
                            if (!removalsEmpty) {
                                View itemView = ((MoveInfo)batch.get(0)).holder.itemView;
                                WeakHashMap views = TransitionNames.views;
                                itemView.postOnAnimationDelayed(taskRunner, duration);
                            } else {
                                taskRunner.run();
                            }
                        }
                        if (!addsEmpty) {
                            ArrayList batch = new ArrayList<>();
                            batch.addAll(pendingAdds);
                            pendingAnimations.addBatches.add(batch);
                            pendingAdds.clear();
                            DelayedTask3 delayedTask = new DelayedTask3(7, pendingAnimations, batch, false);
                            if (removalsEmpty && changesEmpty && movesEmpty) {
                                delayedTask.run();
                            } else {
                                // With removals of duration 120, a move duration of 250 and no
                                // changes, additions start after 120 + max(0, 250) = 370 ms.
                                long removeDelay = removalsEmpty ? 0L : duration;
                                long totalDelay = Math.max(!changesEmpty ? pendingAnimations.changeDuration : 0L, !movesEmpty ? pendingAnimations.moveDuration : 0L) + removeDelay;
                                View itemView = ((RecyclerView.ViewHolder)batch.get(0)).itemView;
                                WeakHashMap views = TransitionNames.views;
                                itemView.postOnAnimationDelayed(delayedTask, totalDelay);
                            }
                        }
                    }
                }
                // Reset whether or not an item animator was set.
                recyclerView.m1 = false;
                return;
            }
        }
    }
}
