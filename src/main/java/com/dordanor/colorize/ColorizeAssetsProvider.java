/*
 * Supplies the colorize app's text, image names and keys to the shared application through the
 * ApplicationAssetsProvider interface. Most methods return fixed strings, several of them passed
 * through StringsLocalizer. The benefit bullets and the side-menu title switch on
 * CloudUploader.isUpgraded() and the login flag, so their output can change with account state
 * from one call to the next.
 */
package com.dordanor.colorize;

import android.content.Context;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dordanor.DordanorApplicationInterface;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.VisibilityAwareImageView;

import java.util.List;

import unnamed.CloudUploader;
import unnamed.UiUtils;

public class ColorizeAssetsProvider implements DordanorApplicationInterface.ApplicationAssetsProvider {

    /**
     * A black-and-white photo followed by its colorized version, so cycling through the array
     * alternates between before and after.
     */
    private final static String[] BENEFITS_IMAGES = new String[]{
      "Benefits/benefits_BW_wedding.jpg",
      "Benefits/benefits_colorized_wedding.jpg"};

    @Override
    public String getBackupPlanString() {
        return "This includes unlimited photo colorization, saving and sharing.";
    }

    @Override
    public String[] getBenefitsBullets() {
        // Already-upgraded users get bullets about account access and backup, and everyone else
        // gets bullets about colorization; each bullet puts a <br> between its headline and its
        // detail.
        if (CloudUploader.isUpgraded()) {
            return new String[]{
                    "Unlimited account access<br>from any device or computer",
                    "Unlimited photo backup<br>to always keep your photos safe"};
        } else {
            return new String[]{
                    "Unlimited colorization and sharing<br>to your device and computer",
                    "Unlimited photo backup & access<br>from any device or computer",};
        }
    }

    @Override
    public String[] getBenefitsList() {
        return new String[]{
                "Unlimited B&W photo colorization",
                "Unlimited photo saving and sharing",
                "Photo access on other devices",
                "Unlimited backup",
                "Access photos on your computer",
                "Photos saved in best quality",
                "Free up space on your device"};
    }

    @Override
    public String getDemoEnhancedPhotoFileName(int subFlow) {
        return "DemoColorized.jpg";
    }

    @Override
    public String getGoogleSigninKey() {
        return "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";
    }

    @Override
    public String getMainAppIcon() {
        return "main/slider";
    }

    @Override
    public String getShareText(boolean isSolid) {
        // The link is appended on its own line only when isSolid is true; otherwise the text ends
        // after the localized sentence.
        return StringsLocalizer.localize("Check out these photos - they're B&W photos I colorized with the Colorize app by Dordanor!") +
                (isSolid ? "\n" + "https://app.adjust.com/ADJUST_TRACKER_TOKEN?campaign=share_mail_link" : "");
    }

    @Override
    public String getSideMenuUpgradeTitle(boolean isLoggedIn) {
        // There are three outcomes. Logged-in users get a bold greeting plus an account line
        // joined by the platform line separator. Upgraded users who are not logged in get an offer
        // for more. Everyone else gets the colorization upgrade offer. The login check comes
        // first, so a logged-in user never sees an upgrade prompt here.
        if (isLoggedIn) {
            return "<b>" + StringsLocalizer.localize("Hi!") + "</b>" + System.lineSeparator() + StringsLocalizer.localize("See your account info");
        } else {
            if (CloudUploader.isUpgraded()) {
                return StringsLocalizer.localize("Upgrade to get even more");
            } else {
                return StringsLocalizer.localize("<b>Upgrade</b> for unlimited photo colorization");
            }
        }
    }

    @Override
    public String getSwitchToOneTimeString() {
        return "Enjoy unlimited premium features with a single upfront payment.";
    }

    @Override
    public void setBenefitsImagesAnimation(VisibilityAwareImageView image, String place) {
        // Hands both benefits images to UiUtils.cycleImages together with the values 800 and 2500.
        UiUtils.cycleImages(image, BENEFITS_IMAGES, 800, 2500);
    }

    @Override
    public void setUpCameraTipStage(Context context, int stage, ConstraintLayout root, List<View> views) {
    }
}
