/*
 * Accessibility delegate whose behaviour is chosen by mode. Mode 3 treats the host as a
 * NestedScrollView: it reports it as a ScrollView, fills scroll positions into events and offers
 * the scroll actions that fit the current position. In mode 3 it also performs page-sized scrolls
 * itself when the superclass does not handle an action. Modes 0 and 2 clear collection info, mode
 * 1 marks the node as not scrollable, and any other value hides the node from users; outside mode
 * 3, events and actions go straight to the superclass.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

public final class ScrollViewAccessibilityDelegate extends ViewAccessibilityDelegate {
    public final int mode;

    public ScrollViewAccessibilityDelegate(int mode) {
        this.mode = mode;
    }

    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        switch (this.mode) {
            case 3: {
                super.onInitializeAccessibilityEvent(host, event);
                // Mode 3 requires the host to be a NestedScrollView; the cast throws otherwise.
                NestedScrollView scrollView = (NestedScrollView) host;
                event.setClassName(ScrollView.class.getName());
                // A zero scroll range means the content fits, so the event is marked not
                // scrollable.
                boolean canScroll = scrollView.getScrollRange() > 0;
                event.setScrollable(canScroll);
                event.setScrollX(scrollView.getScrollX());
                event.setScrollY(scrollView.getScrollY());
                event.setMaxScrollX(scrollView.getScrollX());
                event.setMaxScrollY(scrollView.getScrollRange());
                break;
            }
            default:
                super.onInitializeAccessibilityEvent(host, event);
                break;
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeWrapper info) {
        switch (this.mode) {
            case 3: {
                super.onInitializeAccessibilityNodeInfo(host, info);
                NestedScrollView scrollView = (NestedScrollView) host;
                info.setClassName(ScrollView.class.getName());
                // Scroll actions are offered only for an enabled view with a positive range:
                // backward ones when not at the top and forward ones when not at the bottom, so a
                // view in the middle gets all four.
                if (scrollView.isEnabled()) {
                    int scrollRange = scrollView.getScrollRange();
                    if (scrollRange > 0) {
                        info.setScrollable(true);
                        if (scrollView.getScrollY() > 0) {
                            info.addAction(NodeAction.SCROLL_BACKWARD);
                            info.addAction(NodeAction.SCROLL_UP);
                        }
                        if (scrollView.getScrollY() < scrollRange) {
                            info.addAction(NodeAction.SCROLL_FORWARD);
                            info.addAction(NodeAction.SCROLL_DOWN);
                        }
                    }
                }
                break;
            }
            case 0: {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setCollectionInfo(null);
                break;
            }
            case 1: {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setScrollable(false);
                break;
            }
            case 2: {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setCollectionInfo(null);
                break;
            }
            default: {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.nodeInfo.setVisibleToUser(false);
                break;
            }
        }
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        switch (this.mode) {
            case 3: {
                // The superclass gets the first chance; only an action it leaves unhandled reaches
                // the manual scroll below.
                boolean result = super.performAccessibilityAction(host, action, args);
                if (result) {
                    return true;
                }
                NestedScrollView scrollView = (NestedScrollView) host;
                boolean handled = false;
                if (scrollView.isEnabled()) {
                    // The page height starts as the view height and is replaced by the on-screen
                    // visible height when the view has no transform and a visible rect is found,
                    // so a view clipped by its parents scrolls by what is actually shown.
                    int selfScrollRange = scrollView.getHeight();
                    Rect globalVisibleRect = new Rect();
                    boolean hasVisibleRect = false;
                    if (scrollView.getMatrix().isIdentity() && scrollView.getGlobalVisibleRect(globalVisibleRect)) {
                        hasVisibleRect = true;
                    }
                    if (hasVisibleRect) {
                        selfScrollRange = globalVisibleRect.height();
                    }
                    int targetScrollY = 0;
                    switch (action) {
                        case 4096: {
                            // fall through
                        }
                        case android.R.id.accessibilityActionScrollDown: {
                            // Example: a 1000 px visible height with 20 px top and 30 px bottom
                            // padding gives a 950 px page; from scrollY 100 with range 2000 the
                            // target is min(1050, 2000) = 1050.
                            int viewportHeight = (selfScrollRange - scrollView.getPaddingBottom()) - scrollView.getPaddingTop();
                            targetScrollY = Math.min(scrollView.getScrollY() + viewportHeight, scrollView.getScrollRange());
                            // At the bottom the target equals scrollY, nothing moves and the
                            // action is reported unhandled.
                            if (targetScrollY != scrollView.getScrollY()) {
                                // The call gets deltas from the current position: the x delta that
                                // brings scrollX to 0 and the y delta to the target.
                                scrollView.u(0 - scrollView.getScrollX(), targetScrollY - scrollView.getScrollY(), true);
                                handled = true;
                            }
                            break;
                        }
                        case 8192: {
                            // fall through
                        }
                        case android.R.id.accessibilityActionScrollUp: {
                            int viewportHeight = (selfScrollRange - scrollView.getPaddingBottom()) - scrollView.getPaddingTop();
                            // Clamped at 0: from scrollY 500 with a 950 px page the target is
                            // max(-450, 0) = 0.
                            targetScrollY = Math.max(scrollView.getScrollY() - viewportHeight, 0);
                            if (targetScrollY != scrollView.getScrollY()) {
                                scrollView.u(0 - scrollView.getScrollX(), targetScrollY - scrollView.getScrollY(), true);
                                handled = true;
                            }
                            break;
                        }
                    }
                }
                // Also false when the view is disabled or the action is neither scroll direction.
                return handled;
            }
            default:
                return super.performAccessibilityAction(host, action, args);
        }
    }
}
