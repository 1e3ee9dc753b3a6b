package unnamed;

import android.widget.ImageView;

import androidx.camera.core.CameraControl;
import androidx.fragment.app.FragmentActivity;

import com.adjust.sdk.ActivityHandler;
import com.dordanor.CameraNew.CameraXActivity;
import com.dordanor.colorize.R;

/**
 * The opcode picks both the type that target is cast to and the action; a mismatched target throws
 * ClassCastException.
 */
public final class DeferredActionRunnable implements Runnable
{
    public final Object target;
    public final boolean flag;
    public final int opcode;
    
    public DeferredActionRunnable(final int opcode, final Object target, final boolean flag) {
        this.opcode = opcode;
        this.target = target;
        this.flag = flag;
    }
    
    @Override
    public final void run() {
        switch (this.opcode) {
            case 5: {
                final OnboardingDemoFragment target = (OnboardingDemoFragment)this.target;
                if (this.flag) {
                    target.skipView.setVisibility(8);
                    return;
                }
                target.backButton.setVisibility(8);
                return;
            }
            case 4: {
                final CameraXActivity target2 = (CameraXActivity)this.target;
                ((ImageView)target2.toolbarViews.captureButton).setEnabled(this.flag);
                return;
            }
            case 3: {
                final CameraSession target3 = (CameraSession)this.target;
                // openAllowed is always set to flag; opening is tried only when flag is true and
                // the session is pending.
                if ((target3.openAllowed = this.flag) && target3.state == SessionState.PENDING_OPEN) {
                    target3.tryOpen(false);
                }
                return;
            }
            case 2: {
                final CameraControlState target4 = (CameraControlState)this.target;
                final boolean flag = this.flag;
                // Nothing happens when the state is unchanged.
                if (target4.active != flag) {
                    target4.active = flag;
                    if (flag) {
                        // Turning active sends any update deferred while inactive, then clears the
                        // flag.
                        if (target4.pendingUpdate) {
                            final CameraController c = target4.controller;
                            c.getClass();
                            ChainedFuture.wrap(ArrayUtils.execute(new IndexedResolver(4, c))).addListener(new RunnableAction(19, target4), target4.executor);
                            target4.pendingUpdate = false;
                        }
                    }
                    else {
                        // Turning inactive fails and clears any outstanding pending result.
                        final CameraControl.OperationCanceledException t = new CameraControl.OperationCanceledException("The camera control has became inactive.");
                        final PendingResult g = target4.pendingResult;
                        if (g != null) {
                            g.setException(t);
                            target4.pendingResult = null;
                        }
                    }
                }
                return;
            }
            case 1: {
                final ClientKey clientKey = (ClientKey)this.target;
                final boolean flag2 = this.flag;
                final PlayerWrapper player = (PlayerWrapper)clientKey.owner;
                final int version = Dispatcher.version;
                final PlayerState state = player.state;
                // Event 23 is sent only on an actual change.
                if (state.enabled != flag2) {
                    state.enabled = flag2;
                    state.listeners.sendEvent(23, new EnabledEvent(flag2, 1));
                }
                return;
            }
            case 0: {
                ActivityHandler.a((ActivityHandler)this.target, this.flag);
                return;
            }
            // Handles every opcode outside 0 to 5.
            default: {
                final FragmentActivity activity = (FragmentActivity)this.target;
                final boolean flag3 = this.flag;
                final PopupDialogFragment popupDialogFragment = (PopupDialogFragment)activity.getSupportFragmentManager().findFragmentByTag("MANAGE_SUBSCRIPTION");
                if (popupDialogFragment != null) {
                    popupDialogFragment.dismissAnimated();
                }
                // Both dialogs are closed whatever the outcome; the confirmation shows only when
                // flag is true.
                LoadingDialogFragment.dismissLoading(activity.getSupportFragmentManager());
                if (flag3) {
                    EventLogger.logEvent("MANAGE_SUBSCRIPTION_CANCEL_STRIPE_OK");
                    new MessagePopupFragment.Builder(R.drawable.main_done, "Done").showIn(activity);
                }
                return;
            }
        }
    }
}
