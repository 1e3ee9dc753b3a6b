/*
 * Routes animator callbacks to one of several album and single-photo screen behaviours, chosen by
 * the kind code given at construction. The target and payload are cast to whatever types that kind
 * expects. The kinds cover removing a finished action grid or bottom bar from an album view,
 * relaunching the single-photo activity in back-photo mode, chaining another animator, completing
 * a pending future, tracking running animators and forwarding to a ViewAnimationListener. Any kind
 * without a branch for a callback falls back to the adapter's empty default.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dordanor.Album.AlbumView;
import com.dordanor.SingleShot.SinglePhotoActivity;

import java.io.File;
import java.util.Collection;

/**
 * Animator listener that handles several cases, selected by {@code kind}.
 */
public final class SwitchingAnimatorListener extends AnimatorListenerAdapter {


    /**
     * Selects the branch in every callback; passing objects that do not match the kind makes the
     * casts throw ClassCastException.
     */
    public final int kind;
    public final Object payload;
    public final Object target;

    public SwitchingAnimatorListener(View view, int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
        this.target = view;
    }

    /**
     * Unlike the View constructor, this one takes any target, such as an activity, transition
     * holder or tracker.
     */
    public SwitchingAnimatorListener(int kind, Object target, Object payload) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Android still calls onAnimationEnd after a cancel, so a kind 8 listener receives
        // onCancel followed by onEnd.
        switch (kind) {
            case 8:
                ((ViewAnimationListener) payload).onCancel();
                return;
            default:
                super.onAnimationCancel(animation);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (kind) {
            // Removes the grid that just finished animating, but clears the album's reference only
            // if that grid is still the current one, so a newer grid set during the animation is
            // kept.
            case 0:
                ((AlbumView) target).actionGridContainer.removeView((ActionGridLayout) payload);
                if (((ActionGridLayout) payload).equals(((AlbumView) target).actionGrid)) {
                    ((AlbumView) target).actionGrid = null;
                }
                break;
            // Handles the bottom bar the same way as the action grid in kind 0.
            case 1:
                ((AlbumView) target).removeView((BottomBarView) payload);
                if (((BottomBarView) payload).equals(((AlbumView) target).bottomBar)) {
                    ((AlbumView) target).bottomBar = null;
                }
                break;
            // Reopens SinglePhotoActivity in back-photo mode, carrying the front quad's path and
            // index and the path of the back photo file.
            case 2: {
                SinglePhotoActivity activity = (SinglePhotoActivity) target;
                File file = (File) payload;
                Intent intent = new Intent(activity, SinglePhotoActivity.class);
                intent.putExtra("com.dordanor.backPhotoMode", true);
                intent.putExtra("com.dordanor.frontQuadPath", activity.frontQuad.getPath());
                intent.putExtra("com.dordanor.frontQuadIndex", activity.frontQuad.index);
                intent.putExtra("com.dordanor.backPhotoFile", file.getPath());
                intent.addFlags(65536);
                activity.startActivity(intent);
                break;
            }
            // Chains animations: the ObjectAnimator in payload starts when this one ends.
            case 3:
                ((ObjectAnimator) payload).start();
                break;
            case 4:
                ((SinglePhotoActivity) target).showSharpyOverlay((ImageView) payload);
                break;
            // Completes the activity's pending future with its stored value once the enter
            // transition ends.
            case 5: {
                PhotoEnterTransition holder = (PhotoEnterTransition) target;
                PendingCompletion task = holder.activity.sharpyTask;
                task.future.complete(task.value);
                break;
            }
            // Pairs with the kind 7 start branch: the animator is added to runningAnimators at
            // start, then removed from that list and from the payload map at end.
            case 7:
                ((ArrayMap2) payload).remove(animation);
                ((AnimatorTracker) target).runningAnimators.remove(animation);
                break;
            case 9: {
                ViewAnimationInfo info = (ViewAnimationInfo) payload;
                // Forcing the fraction to 1 applies the final animation state before the end is
                // dispatched to the view.
                info.animation.setFraction(1.0F);
                ViewAnimationDispatcher.dispatchEnd((View) target, info);
                break;
            }
            case 8:
                ((ViewAnimationListener) payload).onEnd();
                break;
            default:
                super.onAnimationEnd(animation);
                break;
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        switch (kind) {
            // Before the switch to back-photo mode, hides the panels, labels and overlay; the
            // photo view is made invisible rather than gone, so it keeps its layout space, and the
            // corner icon may be null.
            case 2: {
                SinglePhotoActivity activity = (SinglePhotoActivity) target;
                activity.topPanel.setVisibility(View.GONE);
                activity.bottomPanel.setVisibility(View.GONE);
                activity.photoView.setVisibility(View.INVISIBLE);
                activity.controlsPanel.setVisibility(View.GONE);
                activity.statusLabel.setVisibility(View.GONE);
                activity.editPanel.setVisibility(View.GONE);
                activity.overlayView.setVisibility(View.GONE);
                ImageView cornerIcon = activity.cornerIcon;
                if (cornerIcon != null) {
                    cornerIcon.setVisibility(View.GONE);
                }
                break;
            }
            // Swaps the photo view for the frame view and records that the frame is shown.
            case 3: {
                SinglePhotoActivity activity = (SinglePhotoActivity) target;
                activity.editPanel.setVisibility(View.GONE);
                activity.photoView.setVisibility(View.GONE);
                activity.frameView.setVisibility(View.VISIBLE);
                activity.frameShown = true;
                break;
            }
            // Reveals every cached view and the payload image as the enter transition starts; on
            // first load the title fades in, after any running title animation is cancelled.
            case 5: {
                SinglePhotoActivity activity = ((PhotoEnterTransition) target).activity;
                for (View v : (Collection<View>) activity.cacheMap.values()) {
                    v.setVisibility(View.VISIBLE);
                }
                ((ImageView) payload).setVisibility(View.VISIBLE);
                if (activity.isFirstLoad && activity.titleLabel != null) {
                    activity.titleLabel.animate().cancel();
                    activity.titleLabel.animate().alpha(1f).start();
                }
                break;
            }
            // Makes all cached views visible, then drops the face item's entry from the cache by
            // its id.
            case 6: {
                super.onAnimationStart(animation);
                PhotoExitTransition holder = (PhotoExitTransition) target;
                for (View view : (Collection<View>) holder.activity.cacheMap.values()) {
                    view.setVisibility(View.VISIBLE);
                }
                holder.activity.cacheMap.remove(((FaceItem) payload).id);
                break;
            }
            case 7:
                ((AnimatorTracker) target).runningAnimators.add(animation);
                break;
            case 8:
                ((ViewAnimationListener) payload).onStart();
                break;
            default: {
                super.onAnimationStart(animation);
            }
        }

    }
}
