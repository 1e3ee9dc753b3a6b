/*
 * Sends the selected photos to a companion app's import service, or opens a market details link
 * when appInstalled is false. On the import path, each selected item's shot file becomes a content
 * URI in the intent's clip data. The service is started with read access granted, and only then is
 * the activity finished.
 */
package unnamed;

import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.dordanor.share.ShareSelectionToDordanorActivity;

import java.io.File;

import kotlin.jvm.functions.Function0;

/**
 * "Copy to Dordanor": hands the selected photos to the companion app's import service, or, when the
 * app is not installed, opens its store page.
 */
public final class ImportAppAction implements Function0 {
    public final ShareSelectionToDordanorActivity activity;
    public final boolean appInstalled;

    public ImportAppAction(ShareSelectionToDordanorActivity activity, boolean appInstalled) {
        this.activity = activity;
        this.appInstalled = appInstalled;
    }

    @Override
    public final Object invoke() {
        if (!appInstalled) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dordanor")));
            return kotlin.Unit.INSTANCE;
        }
        Intent intent = new Intent("com.dordanor.action.IMPORT");
        intent.setComponent(ComponentName.createRelative("com.dordanor", ".PhotoImportService"));
        // The clip is created from the first URI and later URIs are appended to it, so three
        // selected items give one clip of three items.
        ClipData clip = null;
        for (Object item : activity.getSelectedItems()) {
            // The authority is the package name plus ".provider" and must match a FileProvider
            // declared under that authority, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider",
                    new File(((QuadRecord) item).getShotPath()));
            if (clip == null) {
                clip = ClipData.newRawUri(null, uri);
            } else {
                clip.addItem(new ClipData.Item(uri));
            }
        }
        // With no selected items, nothing is logged or started and the activity stays open.
        if (clip == null) {
            return kotlin.Unit.INSTANCE;
        }
        intent.setClipData(clip);
        // The grant covers every URI in the clip data, so the service can read the files.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        EventLogger.logEvent("SHARE_DORDANOR");
        activity.startService(intent);
        activity.finish();
        return kotlin.Unit.INSTANCE;
    }
}
