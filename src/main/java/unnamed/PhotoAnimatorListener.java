/*
 * Reacts to the start and end of animations on the single photo screen, picking the step by kind.
 * Target is the SinglePhotoActivity for kinds 2 to 4, and a PhotoEnterTransition or
 * PhotoExitTransition holder for kinds 5 and 6. Payload carries the object each kind needs: a
 * File, an ObjectAnimator, an ImageView or a FaceItem. Start callbacks change visibility before
 * the motion runs, and end callbacks open the next screen, chain another animation or complete a
 * pending future. Kinds without a case fall through to the adapter's empty defaults.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import com.dordanor.SingleShot.SinglePhotoActivity;
import java.io.File;
import java.util.Collection;

/**
 * Animator listener of the single photo screen, by kind: 2 opens the back of the photo (its start
 * hides the screen's controls), 3 the peek hint's first leg (the details panel shows, then the
 * second leg starts), 4 shows the face enhancement overlay, 5 and 6 reveal and hide the enhanced
 * faces. Moved unchanged from the merged listener SwitchingAnimatorListener, whose other kinds are
 * the album's and libraries'.
 */
public final class PhotoAnimatorListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object payload;
    public final Object target;

    /**
     * Arguments come as target before payload. The casts below rely on each kind being built with
     * its matching pair.
     */
    public PhotoAnimatorListener(int kind, Object target, Object payload) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Each case casts target and payload to the types its kind was built with, so a mismatched
        // pair throws ClassCastException here.
        switch (kind) {
            case 2: {
                SinglePhotoActivity activity = (SinglePhotoActivity) target;
                File file = (File) payload;
                // Relaunches SinglePhotoActivity in back photo mode with the front photo's quad
                // path and index and the back file's path. FLAG_ACTIVITY_NO_ANIMATION keeps a
                // system transition from playing on top of this one.
                Intent intent = new Intent(activity, SinglePhotoActivity.class);
                intent.putExtra("com.dordanor.backPhotoMode", true);
                intent.putExtra("com.dordanor.frontQuadPath", activity.frontQuad.getQuadsPath());
                intent.putExtra("com.dordanor.frontQuadIndex", activity.frontQuad.index);
                intent.putExtra("com.dordanor.backPhotoFile", file.getPath());
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.startActivity(intent);
                break;
            }
            // The first leg's end starts the second leg held in payload; the first leg's start
            // already swapped the photo for the frame list.
            case 3:
                ((ObjectAnimator) payload).start();
                break;
            case 4:
                ((SinglePhotoActivity) target).showSharpyOverlay((ImageView) payload);
                break;
            case 5: {
                PhotoEnterTransition holder = (PhotoEnterTransition) target;
                SharpyViewModel task = holder.activity.sharpyTask;
                // Completes the activity's pending future with its stored result once the animation
                // ends.
                task.future.complete(task.result);
                break;
            }
            default:
                super.onAnimationEnd(animation);
                break;
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        switch (kind) {
            case 2: {
                SinglePhotoActivity activity = (SinglePhotoActivity) target;
                activity.toolbar.setVisibility(View.GONE);
                activity.bottomDescription.setVisibility(View.GONE);
                activity.photoView.setVisibility(View.INVISIBLE);
                activity.frameGroup.setVisibility(View.GONE);
                activity.editLabel.setVisibility(View.GONE);
                activity.editGroup.setVisibility(View.GONE);
                activity.hintRoot.setVisibility(View.GONE);
                // micIcon is the one control that can be null, so it is the only one checked
                // before hiding.
                ImageView cornerIcon = activity.micIcon;
                if (cornerIcon != null) {
                    cornerIcon.setVisibility(View.GONE);
                }
                break;
            }
            case 3: {
                SinglePhotoActivity activity = (SinglePhotoActivity) target;
                activity.editGroup.setVisibility(View.GONE);
                activity.photoView.setVisibility(View.GONE);
                activity.frameRecycler.setVisibility(View.VISIBLE);
                // frameShown records that the frame list now stands where the photo was.
                activity.frameShown = true;
                break;
            }
            case 5: {
                SinglePhotoActivity activity = ((PhotoEnterTransition) target).activity;
                // As the reveal begins, every cached face view and the overlay image in payload
                // become visible together.
                for (View v : (Collection<View>) activity.cacheMap.values()) {
                    v.setVisibility(View.VISIBLE);
                }
                ((ImageView) payload).setVisibility(View.VISIBLE);
                // Cancelling first stops any title fade still running, so only this fade to full
                // opacity applies.
                if (activity.isFirstLoad && activity.titleLabel != null) {
                    activity.titleLabel.animate().cancel();
                    activity.titleLabel.animate().alpha(1f).start();
                }
                break;
            }
            case 6: {
                super.onAnimationStart(animation);
                PhotoExitTransition holder = (PhotoExitTransition) target;
                for (View view : (Collection<View>) holder.activity.cacheMap.values()) {
                    view.setVisibility(View.VISIBLE);
                }
                // Runs after every cached view is made visible, so this face's view is shown once
                // more and then dropped from cacheMap; later passes over cacheMap no longer touch
                // it.
                holder.activity.cacheMap.remove(((FaceItem) payload).id);
                break;
            }
            default: {
                super.onAnimationStart(animation);
            }
        }
    }
}
