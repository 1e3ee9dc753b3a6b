/*
 * Packs a kind code, a target object and one int into a Runnable, so that run casts the target by
 * kind and applies the int to it. The kinds forward the int to a consumer, handler or task, map
 * audio focus changes onto player commands, scroll or refresh grid and list items, close camera
 * surfaces on one error code, or set a side sheet state. Nothing is checked at construction, so a
 * target that does not match its kind fails with ClassCastException only when run is called.
 */
package unnamed;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.dordanor.Views.GridView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.function.IntConsumer;

public final class DispatchRunnable implements Runnable {
    /**
     * Kinds 0 to 8 have their own cases; any other value treats the target as a SideSheetBehavior.
     */
    public final int kind;
    public final Object target;
    /**
     * Depending on kind this is a plain value, a position, a focus change, an error code or a
     * sheet state.
     */
    public final int argument;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((IntConsumer) target).accept(this.argument);
                return;
            case 1:
                {
                    // Maps an audio focus change onto player commands and focus states. Example:
                    // -2 fails the first test and then the != -2 test, so it takes the last
                    // branch, where the player gets command (0, 1) and the state becomes 3; -3
                    // only sets state 4.
                    FocusChangeListener listener = (FocusChangeListener) target;
                    int focusChange = this.argument;
                    FocusManager manager = listener.manager;
                    // -3 and -2: transient loss, -1: loss, 1: gain
                    if (focusChange != -3 && focusChange != -2) {
                        if (focusChange != -1) {
                            if (focusChange != 1) {
                                LogFormat.warnWithValue(focusChange, "Unknown focus change type: ", "AudioFocusManager");
                            } else {
                                // On gain the focus state is set before the player is told to
                                // resume with command (1, 1).
                                manager.setFocusState(2);
                                PlayerCommandListener commandListener = manager.commandListener;
                                if (commandListener != null) {
                                    PlayerCore player = commandListener.player;
                                    player.applyPlayerCommand(1, 1, player.getPlayWhenReady());
                                }
                            }
                        } else {
                            // On a full loss the player gets command (-1, 2) before focus is
                            // abandoned and the state is set to 1; a null commandListener skips
                            // only the player call.
                            PlayerCommandListener commandListener = manager.commandListener;
                            if (commandListener != null) {
                                PlayerCore player = commandListener.player;
                                player.applyPlayerCommand(-1, 2, player.getPlayWhenReady());
                            }
                            manager.abandonFocus();
                            manager.setFocusState(1);
                        }
                    } else if (focusChange != -2) {
                        manager.setFocusState(4);
                    } else {
                        PlayerCommandListener commandListener = manager.commandListener;
                        if (commandListener != null) {
                            PlayerCore player = commandListener.player;
                            player.applyPlayerCommand(0, 1, player.getPlayWhenReady());
                        }
                        manager.setFocusState(3);
                    }
                    return;
                }
            case 2:
                {
                    GridPageFragment page = (GridPageFragment) target;
                    int position = this.argument;
                    // Scrolls the position to the top of the grid, then reports that same position
                    // to the scroll listener.
                    page.gridHost.getGridView().scrollToPosition(position, GridView.ScrollAlignment.Top);
                    page.scrollListener.onScrolledTo(page.gridHost.getGridView(), position);
                    return;
                }
            case 3:
                {
                    SelectableGridFragment fragment = (SelectableGridFragment) target;
                    int position = this.argument;
                    // Centers the position first so the items to select are among the visible
                    // views checked below; only visible items get their selected state.
                    fragment.gridView.scrollToPosition(position, GridView.ScrollAlignment.Center);
                    for (GridItemView itemView : fragment.gridView.getVisibleItemViews()) {
                        if (fragment.pendingSelection.contains(itemView.getPosition())) {
                            ((SelectableItemView) itemView).setSelectedState(true, true);
                        }
                    }
                    // Cleared after use so the pending selection is applied once.
                    fragment.pendingSelection = null;
                    return;
                }
            case 4:
                {
                    ItemListPage page = (ItemListPage) target;
                    int position = this.argument;
                    // Passes a new Object as the change payload, while kind 7 refreshes its item
                    // with no payload.
                    page.adapter.notifyItemChanged(position, new Object());
                    return;
                }
            case 5:
                ((IntHandler) target).handle(this.argument);
                return;
            case 6:
                {
                    LinkedHashSet<CameraSession> sessions = (LinkedHashSet<CameraSession>) target;
                    int error = this.argument;
                    for (CameraSession session : sessions) {
                        // Only error code 5 closes surfaces; for any other code each session is
                        // only checked for null.
                        if (error == 5) {
                            Object lock = session.lock;
                            // Holding the session lock keeps the open check and the closing of
                            // surfaces together against other holders of the same lock.
                            synchronized (lock) {
                                if (session.isSessionOpen() && session.surfaces != null) {
                                    session.debugLog("Close DeferrableSurfaces for CameraDevice error.");
                                    ArrayList surfaces = session.surfaces;
                                    int size = surfaces.size();
                                    int i = 0;
                                    while (i < size) {
                                        Object surface = surfaces.get(i);
                                        i++;
                                        ((SessionSurface) surface).close();
                                    }
                                }
                            }
                            continue;
                        }
                        session.getClass();
                    }
                    return;
                }
            case 7:
                {
                    ListRefreshCallback callback = (ListRefreshCallback) target;
                    int position = this.argument;
                    ((ItemListFragment) callback.owner).adapter.notifyItemChanged(position);
                    return;
                }
            case 8:
                ((IntTask) target).execute(this.argument);
                return;
            default:
                {
                    SideSheetBehavior behavior = (SideSheetBehavior) target;
                    int state = this.argument;
                    // When get on p returns null nothing happens; otherwise z is called with the
                    // view, the state and false.
                    View view = (View) behavior.p.get();
                    if (view != null) {
                        behavior.z(view, state, false);
                    }
                    return;
                }
        }
    }

    /**
     * The int argument comes first, before kind and target.
     */
    public DispatchRunnable(int argument, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }
}
