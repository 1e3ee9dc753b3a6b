/*
 * Reacts to each frame of a ValueAnimator in one of two ways chosen by kind. Kind 0 shrinks or
 * removes a view inside a GridView's content layout; any other kind resizes and repositions the
 * pulse view of the SinglePhotoActivity reached through a BackPhotoPulseTask. Both branches cast
 * the animated value to Integer, so the animator must produce int values.
 */
package unnamed;

import androidx.constraintlayout.widget.ConstraintLayout;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.dordanor.SingleShot.BackPhotoPulseTask;
import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.Views.GridView;

public final class ViewAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object view;
    public final Object grid;

    public ViewAnimationListener(int kind, Object grid, Object view) {
        this.kind = kind;
        this.view = view;
        this.grid = grid;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        Object grid = this.grid;
        Object view = this.view;
        switch (this.kind) {
            case 0:
                View animatedView = (View) view;
                GridView gridView = (GridView) grid;
                ViewGroup viewGroup = gridView.contentLayout;
                // Only the grid's header view is animated in height; any other view is removed on
                // its first update.
                if (animatedView.equals(gridView.headerView)) {
                    Integer animatedValue = (Integer) animator.getAnimatedValue();
                    // A value of 1 counts as the end: the header is removed and the grid's
                    // reference cleared; example: an animator running from 120 to 1 sets heights
                    // 120 down to 2, then removes the view.
                    if (animatedValue.intValue() == 1) {
                        viewGroup.removeView(animatedView);
                        gridView.headerView = null;
                    } else {
                        animatedView.getLayoutParams().height = animatedValue;
                    }
                    // The grid is reloaded after every header update, including the removal.
                    gridView.reloadData();
                    break;
                } else {
                    viewGroup.removeView(animatedView);
                    break;
                }
            default:
                ConstraintLayout.LayoutParams constraintParams = (ConstraintLayout.LayoutParams) view;
                Integer size = (Integer) animator.getAnimatedValue();
                // Width and height both take the animated value, keeping the view square, and the
                // left margin is pulseRightEdge minus that value so margin plus width stays at
                // pulseRightEdge; example: edge 500 and value 80 give margin 420.
                constraintParams.width = size.intValue();
                constraintParams.height = ((Integer) animator.getAnimatedValue()).intValue();
                constraintParams.leftMargin = Integer.valueOf(((BackPhotoPulseTask) grid).activity.pulseRightEdge - ((Integer) animator.getAnimatedValue()).intValue()).intValue();
                SinglePhotoActivity singlePhotoActivity = ((BackPhotoPulseTask) grid).activity;
                // Setting the params back on the view applies the changed size and margin.
                singlePhotoActivity.pulseView.setLayoutParams(constraintParams);
                break;
        }
    }
}
