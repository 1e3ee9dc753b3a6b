/*
 * Each constant carries a fixed title and an asset path, which getTitle and getImage return
 * unchanged, and getScaleType returns the same value for all of them. Some titles contain HTML
 * tags such as <br> and <h2>. get maps a stored origin name back to a constant.
 */
package unnamed;

import android.widget.ImageView;

/**
 * Where the benefits (upgrade) screen was opened from. Each variant has the title and the image
 * that BenefitScreen shows; get returns null for an origin that is not a variant, and callers
 * then use the default title and image.
 */
public enum ScreenVariant {
    /**
     * Titles and images repeat across constants (TAB and SIDEMENU share both), so neither value
     * identifies a variant; compare the constants or their names instead.
     */
    DEFAULT_SCREEN("Unlock all premium features", "Images/benefits_default_screen_1.jpg"),
    SAVEBEST("Upgrade to save photos in print quality", "Images/benefits_savebest.jpg"),
    COLORIZE("Upgrade to colorize B&W photos", "Images/benefits_colorize_1.jpg"),
    SHARE("Upgrade for unlimited photo sharing", "Images/benefits_default_screen_3.jpg"),
    CAMERAROLL("Upgrade for unlimited photo saving", "Images/benefits_cameraroll.jpg"),
    TAB("Unlock all premium features", "Images/benefits_upgrade_button.jpg"),
    SIDEMENU("Unlock all premium features", "Images/benefits_upgrade_button.jpg"),
    CLOUD_ICON("Upgrade for unlimited photo backup", "Images/benefits_cloud_icon.jpg"),
    TO_ONETIME("You can now switch to a much better plan", "Images/benefits_to_onetime.jpg"),
    /**
     * Not every image is a JPEG: this constant and SPECIAL_OFFER point to .apng files.
     */
    ADD_EXTENSION("Add an extra year to your Membership!", "Images/year_extension.apng"),
    SPECIAL_OFFER("Unlock all premium features", "Images/special_offer.apng"),
    DEFAULT_SCREEN_ONETIME("Don\u2019t want to commit?<br>This plan is for you", "Images/benefits_default_screen_ontime.jpg"),
    SLIDESHOW("Unlock all premium features", "Images/benefits_slideshow.jpg"),
    VIEWPHOTO("Upgrade to restore photos scanned a while ago", "Images/benefits_view_photo.jpg"),
    ZIPLOCK("Upgrade to access photos on your computer", "Images/benefits_default_screen_3.jpg"),
    FREESPACE("Unlock all premium features", "Images/benefits_default_screen_3.jpg"),
    ONBOARD("Unlock all premium features", "Images/benefits_cameraroll.jpg"),
    ONBOARD_AGAIN("Unlock all premium features", "Images/benefits_onboard_1.jpg"),
    /**
     * This title is a full HTML block with a heading and line breaks, not a single line.
     */
    NEWDEVICE("<h2>Congrats on your new device!</h2>All your Dordanor photos from your previous device have been transferred.<br>To keep them safe and always accessible anytime, anywhere, sign up for a Dordanor account.", "Images/benefits_default_screen_1.jpg"),
    NEWALBUM("Upgrade for unlimited scanning", "Images/benefits_default_screen_1.jpg"),
    VIEWALBUM("Upgrade for unlimited scanning", "Images/benefits_default_screen_1.jpg"),
    SCANBACK("Upgrade for unlimited scanning", "Images/benefits_default_screen_1.jpg"),
    SCREENSHOT("Upgrade instead of taking screenshots", "Images/benefits_screenshot.jpg"),
    WATERMARK("Upgrade to remove the watermark", "Images/benefits_watermark.jpg"),
    AFTERREFUND("Please activate your Dordanor account to access your photos", "Images/benefits_default_screen_1.jpg"),
    LOGIN("Please renew your account", "Images/benefits_default_screen_1.jpg"),
    FATBOY("Please renew your account", "Images/benefits_default_screen_1.jpg"),
    COUPON("Upgrade for unlimited scanning", "Images/benefits_default_screen_1.jpg");

    private final String title;
    private final String image;

    /**
     * The constructor only stores both values; neither the title nor the asset path is checked
     * here.
     */
    ScreenVariant(String title, String image) {
        this.title = title;
        this.image = image;
    }

    /**
     * Returns null for a name that isn't a constant.
     */
    public static ScreenVariant get(String value) {
        // valueOf needs the exact, case-sensitive name: "SAVEBEST" returns SAVEBEST, but
        // "savebest" throws IllegalArgumentException and null throws NullPointerException, and
        // both exceptions become a null result.
        try {
            return ScreenVariant.valueOf(value);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    public String getTitle() {
        return this.title;
    }

    public String getImage() {
        return this.image;
    }

    /**
     * No variant sets its own scale type; null keeps the layout's.
     */
    public ImageView.ScaleType getScaleType() {
        return null;
    }
}
