/*
 * Shows a dialog whose content is a FamilyView built in code. The static createPhotosite creates a
 * new instance and shows it under a fixed tag through the activity's fragment manager.
 * photoSiteCreated answers from a static event check on CloudUploader. On each resume the dialog
 * window drops the translucent status flag and paints the status bar in the primary style colour.
 */
package com.dordanor.Family;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.CloudUploader;
import com.dordanor.Views.DordanorDialogFragment;
import com.dordanor.Views.StyleGuide;

public class FamilyController extends DordanorDialogFragment {

    /**
     * Fragment manager tag, so the dialog can be found again by this name.
     */
    public static final String FAMILY_FRAGMENT_TAG = "FAMILY";

    public static void createPhotosite(AppCompatActivity activity) {
        FamilyController familyController = new FamilyController();
        familyController.show(activity.getSupportFragmentManager(), FAMILY_FRAGMENT_TAG);

    }

    public static boolean photoSiteCreated(CloudUploader cloudUploader) {
        return CloudUploader.isEventEnabled("FAMILYSITE_GENERATE_SITE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FamilyView(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        // The translucent flag is cleared first because the status bar colour set next only takes
        // effect without it.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(StyleGuide.COLOR.PRIMARY);
    }
}
