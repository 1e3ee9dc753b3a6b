package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when the action grid's item animations end (after its actions changed): the bottom sheet is
 * fitted to the new list.
 */
public final class ActionGridAnimationsListener implements RecyclerView.ItemAnimator.ItemAnimatorFinishedListener {
    public final ActionGridLayout owner;

    public ActionGridAnimationsListener(ActionGridLayout owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationsFinished() {
        owner.updateBehavior();
        owner.requestLayout();
    }
}
