/*
 * Handles a popup window's dismissal in one of two ways, chosen by kind.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public final class DismissAction implements PopupWindow.OnDismissListener {
    public final int kind;
    public final Object target;

    public DismissAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss() {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            // Kind 0 cancels and resets any animation on the view holder's container and clears it
            // before telling the holder. This way no animation keeps running on the view once its
            // popup has gone.
            case 0:
                ViewHolder viewHolder = (ViewHolder) target;
                View view = (FrameLayout) viewHolder.binding.container;
                Animation animation = view.getAnimation();
                if (animation != null) {
                    animation.cancel();
                    animation.reset();
                }
                view.clearAnimation();
                viewHolder.onDismissed();
                return;
            default:
                // Any other kind casts target to Dismissable and hands the dismissal to it.
                Dismissable dismissable = (Dismissable) target;
                dismissable.handleDismiss();
                return;
        }
    }
}
