/*
 * Runs one deferred UI action chosen by opcode, casting the stored target to the type that opcode
 * expects. Opcode 5 hides one of two onboarding views, opcode 4 enables or disables the camera
 * screen's back-photo view, and any other opcode closes the subscription dialogs of a
 * FragmentActivity. A target that does not match its opcode fails with ClassCastException.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.camera.core.CameraControl;
import androidx.fragment.app.FragmentActivity;

import com.dordanor.CameraNew.CameraXActivity;
import com.dordanor.colorize.R;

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
                // The flag picks which view to hide: true hides the skip view, false hides the
                // back button.
                if (this.flag) {
                    target.skipView.setVisibility(View.GONE);
                    return;
                }
                target.backButton.setVisibility(View.GONE);
                return;
            }
            case 4: {
                final CameraXActivity target2 = (CameraXActivity)this.target;
                ((ImageView)target2.toolbarViews.backPhoto).setEnabled(this.flag);
                return;
            }
            default: {
                final FragmentActivity activity = (FragmentActivity)this.target;
                final boolean flag3 = this.flag;
                // The manage-subscription popup may already be gone, so it is only dismissed when
                // the tag lookup finds it.
                final PopupDialogFragment popupDialogFragment = (PopupDialogFragment)activity.getSupportFragmentManager().findFragmentByTag("MANAGE_SUBSCRIPTION");
                if (popupDialogFragment != null) {
                    popupDialogFragment.dismissAnimated();
                }
                // The loading dialog is closed whatever the flag is, so a failed outcome also
                // clears the spinner.
                LoadingDialogFragment.dismissLoading(activity.getSupportFragmentManager());
                // Only a true flag logs the success event and shows the "Done" message; false just
                // closes the dialogs.
                if (flag3) {
                    EventLogger.logEvent("MANAGE_SUBSCRIPTION_CANCEL_STRIPE_OK");
                    new PopupFragment.MessagePopupFragment(R.drawable.main_done, "Done").showIn(activity);
                }
                return;
            }
        }
    }
}
