/*
 * Listens for touch exploration changes. When exploration turns on and the behavior's j equals 1,
 * it calls the behavior on view: w on a HideBottomViewOnScrollBehavior for kind 0, and x on a
 * HideViewOnScrollBehavior for any other kind. Turning exploration off does nothing.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.behavior.HideViewOnScrollBehavior;

public final class TouchExplorationHandler implements AccessibilityManager.TouchExplorationStateChangeListener {

    public final ViewBehavior behavior;
    public final View view;
    public final int kind;

    public TouchExplorationHandler(ViewBehavior behavior, View view, int kind) {
        this.kind = kind;
        this.behavior = behavior;
        this.view = view;
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean isTouchExplorationEnabled) {
        int kind = this.kind;
        View view = this.view;
        ViewBehavior behavior = this.behavior;

        switch (kind) {
            case 0:
                HideBottomViewOnScrollBehavior hideBottomBehavior = (HideBottomViewOnScrollBehavior) behavior;
                // Both conditions must hold. A j value other than 1, or a change to disabled,
                // leaves the view untouched.
                if (isTouchExplorationEnabled && hideBottomBehavior.j == 1) {
                    hideBottomBehavior.w(view);
                    break;
                }
                break;
            default:
                HideViewOnScrollBehavior hideBehavior = (HideViewOnScrollBehavior) behavior;
                if (isTouchExplorationEnabled && hideBehavior.j == 1) {
                    hideBehavior.x(view);
                    break;
                }
                break;

        }
    }
}
