/*
 * Defines what the host application object must supply to shared scanning code: a context, an
 * assets and text provider, camera tip dialogs, a quad post-processor, the names of the files one
 * scan produces, a wrong-media broadcast receiver and a hook run on a saved image. The static
 * helper holds the default file naming that implementers can return from getQuadFileList.
 */
package com.dordanor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.dordanor.Camera.QuadPostProcessor;
import com.dordanor.Views.VisibilityAwareImageView;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public interface DordanorApplicationInterface {

    Context getContext();

    ApplicationAssetsProvider getAssetsProvider();

    boolean showCameraBlockerTips(AppCompatActivity activity, DialogInterface.OnDismissListener onDismiss);

    QuadPostProcessor getQuadPostProcessor(QuadPostProcessor.QuadProcessingListener processingListener, boolean quadStrictMode);

    String getAppName(boolean short_name);

    List<String> getQuadFileList(String quadFileName);

    /**
     * Returns the image name, then its "_thumb" and "_thumb2" variants, in that order; "scan.jpg"
     * gives "scan.jpg", "scan_thumb.jpg", "scan_thumb2.jpg".
     */
    static List<String> getBaseQuadFileList(String quadFileName) {
        List<String> imgs = new LinkedList<>();
        imgs.add(quadFileName);
        // replace changes every ".jpg" in the string, and a name without ".jpg" comes back
        // unchanged, so the list then holds the same name three times.
        String thumbName = quadFileName.replace(".jpg", "_thumb.jpg");
        imgs.add(thumbName);
        String thumb = quadFileName.replace(".jpg", "_thumb2.jpg");
        imgs.add(thumb);
        return imgs;
    }

    View getCameraSurpriseButton(FragmentActivity cont);

    BroadcastReceiver getWrongMediaBroadcastReceiver(AppCompatActivity activity);

    void runBakumIfNeeded(File file);

    interface ApplicationAssetsProvider {

        /**
         * Each bullet is two lines joined by a <br> tag, so the text must be shown by something
         * that reads that markup.
         */
        String[] BENEFITS_ULOCKED_BULLETS = {"Unlimited account access<br>from any device or computer",
                "Unlimited photo backup<br>to always keep your photos safe",
                "Device space saving option<br>so you have room for more photos"};
        String[] BENEFITS_BULLETS = {"Unlimited scanning, sharing, and saving<br>to your device and computer",
                "Unlimited photo backup & access<br>from any device or computer",
                "Unlimited photo enhancements<br>including colorizing B&W photos"};

        void setUpCameraTipStage(Context context,int currentTipStage, ConstraintLayout viewGroup,List<View> allViews);
        String[] getBenefitsList();
        String getMainAppIcon();
        String getShareText(boolean isUpgraded);
        String[] getBenefitsBullets();

        String getSwitchToOneTimeString();
        String getSideMenuUpgradeTitle(boolean promotioActive);
        String getBackupPlanString();
        void setBenefitsImagesAnimation(VisibilityAwareImageView imageView, String fileName);
        String getDemoEnhancedPhotoFileName(int i);
        String getGoogleSigninKey();
    }

}
