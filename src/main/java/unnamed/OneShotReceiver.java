/*
 * Reacts to a local broadcast on behalf of an OnboardingDemoFragment, with mode choosing the
 * reaction. Mode 0 unregisters the owner's cameraDoneReceiver and runs owner.onDone. Any other
 * mode unregisters this receiver, counts a skip on the owner and asks it to prepare the video
 * again.
 */
package unnamed;


import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class OneShotReceiver extends BroadcastReceiver
{
    public final int mode;
    public final OnboardingDemoFragment owner;

    public OneShotReceiver (OnboardingDemoFragment owner, int mode)
    {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onReceive (Context context, Intent intent)
    {
        switch (mode) {
            case 0: {
                // Unregisters the owner's field rather than this, so this receiver stops only when
                // it is that field.
                LocalBroadcastManager.getInstance(BaseApplication.instance).unregisterReceiver(owner.cameraDoneReceiver);
                owner.onDone.run();
            } break;
            default: {
                // Unregistering before prepareVideo stops this receiver from firing again.
                LocalBroadcastManager.getInstance(BaseApplication.instance).unregisterReceiver(this);
                owner.skipCount++;
                owner.prepareVideo();
            }
        }
    }
}
