/*
 * Builds the bottom action bar for sharing several selected photos. The grid offers, in order:
 * Google Photos when the allowGooglePhotos resource is true, saving, email when some installed app
 * handles a message/rfc822 send intent, and the share option. createContainer fills the grid and
 * stores it in actionItemsView, which updateSelectionCount reads, so the count can only be updated
 * after createContainer. The launcher registered at construction is returned by getResultLauncher
 * and also given to the Google Photos action.
 */
package com.dordanor.share;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.dordanor.colorize.R;

import java.util.LinkedList;
import java.util.List;

import unnamed.ActionGridLayout;
import unnamed.ActionItem;
import unnamed.BaseApplication;
import unnamed.BaseShareSelectionActivity;
import unnamed.ClickBinding;
import unnamed.EmailShareHandler;
import unnamed.GooglePhotos;
import unnamed.ShareActionType;
import unnamed.SharePhotosHelper;
import unnamed.ShareResultCallback;
import unnamed.ShareActionItem;

public class ShareSelectionActivity extends BaseShareSelectionActivity {
    public ActionGridLayout actionItemsView;
    /**
     * Registered in a field initializer, so registration happens during construction, before the
     * activity starts, as the ActivityResult API requires.
     */
    public final ActivityResultLauncher activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ShareResultCallback(0));

    @Override
    public final ViewGroup createContainer() {
        actionItemsView = ActionGridLayout.create(this, this, false);
        actionItemsView.setId(View.generateViewId());

        LinkedList<ActionItem> actionItems = new LinkedList<>();
        String policy = GooglePhotos.appName;
        boolean isAllowed = BaseApplication.instance.getResources().getBoolean(R.bool.allowGooglePhotos);

        if (isAllowed) {
            ClickBinding clickHandler = new ClickBinding(0, this, activityResultLauncher);
            ActionItem item = new ActionItem("Save to Google Photos", "Save to Google Photos", "google_photos.png", clickHandler, 0);
            actionItems.add(item);
        }

        ActionItem saveItem = SharePhotosHelper.createSaveOption(this, null, true);
        actionItems.add(saveItem);

        Intent emailIntent = new Intent("android.intent.action.SEND");
        emailIntent.setType("message/rfc822");
        PackageManager pm = getPackageManager();
        // Email is offered only when at least one installed activity can handle a message/rfc822
        // send intent.
        List activities = pm.queryIntentActivities(emailIntent, 0);

        if (activities.size() != 0) {
            EmailShareHandler emailClickHandler = new EmailShareHandler(null, this, true);
            ShareActionType action = ShareActionType.SAVE;
            ShareActionItem emailItem = new ShareActionItem("Email", "Share by email", "mail_share", emailClickHandler, 0);
            actionItems.add(emailItem);
        }

        ActionItem shareItem = SharePhotosHelper.createShareOption(this, null, null, true);
        actionItems.add(shareItem);

        actionItemsView.populateShareActions(this, null, false, true);
        // populateShareActions runs first; setActionItems then applies the list built above.
        actionItemsView.setActionItems(actionItems);

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        actionItemsView.setLayoutParams(layoutParams);
        // Called only after actionItemsView is assigned, because updateSelectionCount reads it.
        updateSelectionCount();
        // Measured with an unspecified spec (0) so its height is known before the caller lays it
        // out.
        actionItemsView.measure(0, 0);
        return actionItemsView;
    }

    @Override
    public final void updateSelectionCount() {
        actionItemsView.setNumberOfSelectedItems(selectedItems.size());
    }

    @Override
    public final ActivityResultLauncher getResultLauncher() {
        return activityResultLauncher;
    }
}
