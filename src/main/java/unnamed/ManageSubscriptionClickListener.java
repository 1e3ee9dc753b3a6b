package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * "Cancel" links of the manage subscription popup: kind 0 a membership bought online, cancelled
 * here through the server (FragmentActionRunnable's CancelSubscription, behind the loading
 * dialog), kind 1 one bought in the app store (the store's subscriptions page of this app).
 */
public final class ManageSubscriptionClickListener implements View.OnClickListener {
    public final FragmentActivity activity;
    public final int kind;

    public ManageSubscriptionClickListener(FragmentActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (this.kind == 0) {
            LoadingDialogFragment.showLoading(this.activity.getSupportFragmentManager());
            new Thread(new FragmentActionRunnable(this.activity, 2)).start();
        } else {
            this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?package=" + this.activity.getPackageName())));
        }
    }
}
