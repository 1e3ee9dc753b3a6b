package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * A FormLayout link (kind 0 a text item's link, kind 1 a link button): a link that FormLayout
 * marks external opens in another app, any other through Links.open (in-app page for the site's
 * own pages).
 */
public final class LinkClickListener implements View.OnClickListener {
    public final FormLayout form;
    public final boolean openExternal;
    public final String link;
    public final int kind;

    public LinkClickListener(FormLayout form, boolean openExternal, String link, int kind) {
        this.form = form;
        this.openExternal = openExternal;
        this.link = link;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        FragmentActivity activity = (FragmentActivity) this.form.getContext();
        if (this.openExternal) {
            EventLogger.logEvent("SHOW_URL", "URL", this.link);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.link)));
            return;
        }
        Links.open(activity, this.link);
    }
}
