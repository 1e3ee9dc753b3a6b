/*
 * Takes a broadcast that may carry a back-photo path and stores it on the activity as a File, or
 * null. It then reloads the current shot's quads and shows the current bitmap with the target
 * matrix. Finally it returns the activity to NORMAL mode and turns interaction back on.
 */
package com.dordanor.SingleShot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

import unnamed.TaskRunner3;

public final class BackPhotoReceiver extends BroadcastReceiver {

    public final SinglePhotoActivity activity;

    public BackPhotoReceiver (SinglePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Bundle b = intent.getExtras();
        // A missing extras bundle and a missing key both give null, which leads to the
        // no-back-photo branch.
        String backPhotoPath = (b != null) ? b.getString("com.dordanor.backPhotoPath") : null;

        SinglePhotoActivity activity = this.activity;
        if (backPhotoPath == null) {
            activity.backPhotoFile = null;
            // A delayed task is posted on the root layout one second later, and only when no path
            // arrived.
            activity.rootLayout.postDelayed(new TaskRunner3(6, this), 1000L);
        }
        else
            activity.backPhotoFile = new File(backPhotoPath);

        activity.loadQuadsFromFile(activity.currentQuad.getShotPath(), true);
        String path = activity.currentQuad.getShotPath();
        activity.broadcastQuadReload(activity.currentIndex, path, path);
        activity.photoView.setImageBitmap(activity.currentBitmap);
        activity.photoView.setImageMatrix(activity.targetMatrix);
        activity.transitionTo(SinglePhotoActivity.ViewMode.NORMAL, false, false);
        activity.refreshFooterUi();
        activity.isInteractive = true;
    }
}
