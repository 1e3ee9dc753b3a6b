/*
 * Transition listener for a single-photo screen: on start it marks the activity non-interactive,
 * and on end it tears down the face overlay views and turns interaction back on. Cancel, pause and
 * resume do nothing.
 */
package unnamed;

import android.transition.Transition;
import android.view.View;

import com.dordanor.SingleShot.SinglePhotoActivity;

public final class SinglePhotoTransitionListener implements Transition.TransitionListener {
    public final boolean keepView;
    public final View view;
    public final PhotoTransitionHelper host;

    public SinglePhotoTransitionListener(PhotoTransitionHelper host, boolean keepView, View view) {
        this.keepView = keepView;
        this.view = view;
        this.host = host;
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        SinglePhotoActivity activity = this.host.activity;
        activity.copyFaceView.setVisibility(View.GONE);
        activity.faceFrameView.setVisibility(View.GONE);
        activity.rootLayout.removeView(activity.faceOverlay);
        activity.faceOverlay = null;
        activity.isInteractive = true;
        activity.descriptionInput.clearFocus();
        // The view passed in is removed only when keepView is false; when it is true the view
        // stays in rootLayout.
        if (!this.keepView) {
            activity.rootLayout.removeView(this.view);
        }

        // Touch and text input are re-enabled last, after the overlay views are gone.
        activity.frameRecycler.touchEnabled = true;
        activity.descriptionInput.setEnabled(true);
        activity.bottomDescription.setEnabled(true);
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }

    @Override
    public void onTransitionStart(Transition transition) {
        this.host.activity.isInteractive = false;
    }
}
