/*
 * Main screen for the single-media apps: the starting screen is an album fragment built once by
 * the subclass. Back leaves the album's selection mode before leaving the screen, and a new-album
 * deep link opens that album's camera. On create, unless already upgraded, it asks the Dordanor
 * app for its upgrade status by an explicit broadcast that carries a PendingIntent from
 * createPendingResult. The reply arrives in onActivityResult under REQUEST_CODE_DORDANOR_UPGRADE
 * and marks the bundle upgraded.
 */
package com.dordanor;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import unnamed.BaseAlbumFragment;
import com.dordanor.Cloud.CloudUploader;
import com.dordanor.OnBoarding.BaseOnBoardingFragment;
import com.dordanor.OnBoarding.OnBoardingFragment;

public abstract class MiniAppMainActivity extends BaseMainActivity {
    /**
     * Ties the PendingIntent sent to the other app to the matching case in onActivityResult.
     */
    private static final int REQUEST_CODE_DORDANOR_UPGRADE = 1288;

    private BaseAlbumFragment mAlbumFragment;

    protected abstract BaseAlbumFragment createAlbumFragment();

    @Override
    protected BaseOnBoardingFragment getOnBoard() {
        return new OnBoardingFragment(this, this::afterClosingOnBoard);
    }

    @Override
    public Fragment getStartingFragment() {
        // Built lazily once, so back handling and deep links act on the same fragment that was
        // returned.
        if (mAlbumFragment == null) {
            mAlbumFragment = createAlbumFragment();
        }
        return mAlbumFragment;
    }

    @Override
    public void onBackPressed() {
        if (mAlbumFragment != null && mAlbumFragment.selectionMode) {
            mAlbumFragment.setSelectionMode(false, true);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkForDordanorUpgrade();
    }

    @Override
    protected void onNewAlbumDeepLink() {
        // A deep link that arrives before the fragment exists is ignored.
        if (mAlbumFragment != null) {
            mAlbumFragment.openCamera();
        }
    }

    // Asks the Dordanor app whether the user is upgraded; the answer comes back as an activity result
    private void checkForDordanorUpgrade() {
        Log.w("MiniAppMainActivity", "Checking Dordanor upgrade status isUpgraded=" + CloudUploader.isUpgraded());
        if (CloudUploader.isUpgraded()) {
            return;
        }
        Intent empty = new Intent();
        // Sending this PendingIntent with a result delivers onActivityResult on this activity with
        // request code 1288.
        PendingIntent pendingIntent = createPendingResult(REQUEST_CODE_DORDANOR_UPGRADE, empty, 0);

        Intent resultIntent = new Intent();
        // An explicit component, so only that receiver in com.dordanor gets the request. If that
        // app is absent, no reply ever comes.
        resultIntent.setComponent(new ComponentName("com.dordanor", "com.dordanor.CheckUpgradeReceiver"));
        resultIntent.putExtra("pendingIntent", pendingIntent);
        sendBroadcast(resultIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_DORDANOR_UPGRADE:
                // Non-OK replies are ignored, and only a true answer is stored; a false answer
                // never clears an earlier upgrade.
                if (resultCode != RESULT_OK)
                    return;
                boolean upgraded = data.getBooleanExtra("Upgraded", false);
                Log.w("MiniAppMainActivity", "Dordanor is upgraded = " + upgraded);
                if (upgraded) {
                    CloudUploader.setBundleUpgraded();
                }
        }
    }
}
