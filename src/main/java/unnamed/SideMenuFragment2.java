/*
 * Side menu screen that builds its item list from JSON templates and adds a profile header.
 * buildContent fills the <LOGIN>, <BUTTONS> and <VERSION> placeholders from the installed version,
 * the account's subscription state and any extension-offer deadline. onCreateView lets the base
 * fragment build the layout, then inflates the profile row and a spacer into the header through
 * the inherited form. A local broadcast receiver is registered in onStart and removed in onStop,
 * so it listens only while the fragment is started.
 */
package unnamed;




import android.graphics.Color;
import com.dordanor.Utilities.StringsLocalizer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewbinding.ViewBindings;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.dordanor.Views.DrawableView;
import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.R;
import com.dordanor.ui.LocalizedTextView;

import java.util.HashMap;

public final class SideMenuFragment2 extends BaseSideMenuFragment {
    /**
     * Created once per fragment, so the same instance is registered and unregistered.
     */
    public final AnalyticsReceiver refreshReceiver = new AnalyticsReceiver(10, this);

    public SideMenuFragment2(SideMenuFragment sideMenuFragment) {
        super(sideMenuFragment);
    }

    @Override
    public final AfterDismissCallback getActionListener() {
        // Returns a new delegate on every call.
        return new SwitchDelegate(14, this);
    }

    @Override
    public final String buildContent() {
        Context context = this.requireActivity();
        String empty = "";
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The version text is the app label and the installed version name, followed by a bold
            // localized credit line after an HTML line break.
            version = BaseApplication.instance.getAppLabel() + " " + packageInfo.versionName;
            BaseApplication.instance.getClass();
            version = version + "<br><b>" + Strings.localize("By Dordanor") + "</b>";
        } catch (Exception e) {
            // Keep the version text as far as it was built.
        }
        // The trailing comma and space are part of the text that replaces <BUTTONS>.
        String buttons = AssetUtils.loadJson(context, "memos/side_menu_buttons.json") + ", ";
        String accountItems;
        // Non-subscribers get a renew button when a backup was paid for and an upgrade button
        // otherwise; subscribers may get a discounted-extension button.
        if (!CloudUploader.isSubscribed()) {
            if (CloudUploader.isBackupPaid()) {
                accountItems = "{ \"Type\" : \"Button\", \"Text\" : \"Renew your Membership\", \"IconColor\" : \"PRIMARY\", \"Icon\" : \"main/expired\", \"Tag\" : \"UPGRADE\", \"IconColor\": \"TITLE\", \"Style\": \"item\", \"TextColor\": \"TITLE\" }, {\"Type\": \"BigSpace\" },";
            } else {
                accountItems = "{ \"Type\" : \"Button\", \"Text\" : \"Upgrade\", \"Icon\" : \"upgrade.png\", \"Tag\" : \"UPGRADE\", \"Style\": \"item\", \"TextColor\": \"TITLE\" }, {\"Type\": \"BigSpace\" },";
            }
        } else if (CloudUploader.isSubscribed()) {
            int flags = AccountView.DEFAULT_FLAGS;
            double hoursLeft;
            // There is no offer once an extension was bought, when the user is not subscribed, or
            // when a yearly extension product is held; otherwise hoursLeft is the time until the
            // stored deadline. For example, a deadline 7200 s after now gives 2.0 hours and the
            // offer shows. A missing deadline reads as 0.0, which gives a negative value and hides
            // the offer.
            if (CloudUploader.isEventEnabled("SUBSCRIBE_EXTENSION_PURCHASE_DONE") || !CloudUploader.isSubscribed() || CloudUploader.hasYearExtSku()) {
                hoursLeft = 0.0;
            } else {
                double now = ReferenceDateClock.currentTimeSeconds();
                hoursLeft = (Prefs.forName("Cloud").getDouble(0.0, "ExtensionOfferDeadline") - now) / 3600.0;
            }
            if (hoursLeft > 0.0) {
                accountItems = "{ \"Type\" : \"Button\", \"Text\" : \"Add a year for 50% off\", \"IconColor\" : \"PRIMARY\", \"Icon\" : \"santa_big.png\", \"Tag\" : \"EXTENSION\", \"IconColor\": \"TITLE\", \"Style\": \"item\", \"TextColor\": \"TITLE\" }, {\"Type\": \"BigSpace\" },";
            } else {
                accountItems = "";
            }
        } else {
            accountItems = "";
        }
        // Appends a log-in button only for non-subscribers with no saved account email.
        String withLogin = !CloudUploader.isSubscribed() && Prefs.forName("Cloud").getString("GoogleMail", "").isEmpty()
                ? accountItems.concat("{ \"Type\" : \"Button\", \"Text\" : \"Log in\", \"IconColor\" : \"PRIMARY\", \"Icon\" : \"menu/login\", \"Tag\" : \"LOGIN\", \"IconColor\": \"TITLE\", \"Style\": \"item\", \"TextColor\": \"TITLE\" }, {\"Type\": \"BigSpace\" },")
                : accountItems;
        BaseApplication.instance.getClass();
        // Upgraded users get no account or log-in items at all.
        String login = !CloudUploader.isUpgraded() ? withLogin : empty;
        HashMap<String, String> replacements = new HashMap<>();
        replacements.put("<LOGIN>", login);
        replacements.put("<BUTTONS>", buttons);
        replacements.put("<VERSION>", version);
        // Replaces each placeholder in the items template with its string.
        return AssetUtils.loadJsonWithReplacements(context, "memos/side_menu_items.json", replacements);
    }

    @Override
    public final View getHeaderView() {
        DrawableView drawableView = new DrawableView(this.requireActivity(), null);
        drawableView.setDrawable(this.requireActivity().getDrawable(2131230894));
        return drawableView;
    }

    /**
     * Inflates the profile row, styles it from the account state, and adds it plus a spacer as
     * header rows of the inherited form. frameLayout only supplies the spacer's context.
     */
    public final void inflateProfileHeader(FrameLayout frameLayout) {
        FragmentActivity activity = this.requireActivity();
        View root = LayoutInflater.from(activity).inflate(R.layout.side_menu_profile, null, false);
        // missingId holds the next required child to look up, so the error names the first one not
        // found; for example, a missing icon reports the icon id.
        int missingId = R.id.container;
        LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(root, R.id.container);
        if (linearLayout != null) {
            missingId = R.id.icon;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(root, R.id.icon);
            if (imageView != null) {
                missingId = R.id.title;
                LocalizedTextView localizedTextView = (LocalizedTextView) ViewBindings.findChildViewById(root, R.id.title);
                if (localizedTextView != null) {
                    FrameLayout profileView = (FrameLayout) root;
                    // Clips the container to its outline shape.
                    linearLayout.setOutlineProvider(new CornerOutline(4));
                    linearLayout.setClipToOutline(true);
                    imageView.setBackground(new ProfileIconBackground(imageView));
                    String greeting = String.format(StringsLocalizer.localize("Hi %@"), FormLayout.escapeQuotes(CloudUploader.getFullName()));
                    // Names of one character or less get a plain localized hello instead of the
                    // personalised greeting; the second line invites the user to view the profile.
                    String title = new StringBuilder().append("<b>").append(CloudUploader.getFullName().length() <= 1 ? Strings.localize("Hello") : greeting).append("</b><br>").append(Strings.localize("View your profile")).toString();
                    // Icon precedence is a paid backup first, which shows the expired icon, then
                    // elite membership, then the member icon. The member icon is tinted white (-1)
                    // for subscribers and the title colour otherwise.
                    if (CloudUploader.isBackupPaid()) {
                        imageView.setImageTintList(ColorStateList.valueOf(Color.WHITE));
                        imageView.setImageResource(R.drawable.main_expired);
                    } else if (EliteClub.isActive()) {
                        imageView.setImageResource(R.drawable.menu_elite);
                        imageView.setImageTintList(ColorStateList.valueOf(Color.WHITE));
                    } else {
                        int tint = CloudUploader.isSubscribed() ? -1 : StyleGuide.COLOR.TITLE;
                        imageView.setImageTintList(ColorStateList.valueOf(tint));
                        imageView.setImageResource(R.drawable.main_member);
                    }
                    BaseApplication.requireInstance();
                    localizedTextView.setFormattedText(title);
                    profileView.setOnClickListener(new ActionClickListener2(11, this, activity));
                    // The profile row goes first with wrap-content height, then an empty spacer
                    // whose height is the elevation_dragged dimension in pixels.
                    form.addHeaderRow(profileView, ViewGroup.LayoutParams.WRAP_CONTENT);
                    form.addHeaderRow(new View(frameLayout.getContext()), BaseApplication.getDimensionPixels(R.dimen.elevation_dragged));
                    return;
                }
            }
        }
        // Reached only when a required child view is missing from the inflated layout.
        ThrowHelpers.error("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        FrameLayout menuView = (FrameLayout)super.onCreateView(layoutInflater, viewGroup, bundle);
        // Adds the header after the base class has built the menu view.
        this.inflateProfileHeader(menuView);
        return menuView;
    }

    @Override
    public void onStart() {
        // Registered only while the fragment is started; onStop removes the same receiver.
        LocalBroadcastManager.getInstance(this.requireContext()).registerReceiver(this.refreshReceiver, new IntentFilter("com.dordanor.refresh_menu"));
        super.onStart();
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(this.requireContext()).unregisterReceiver(this.refreshReceiver);
        super.onStop();
    }
}
