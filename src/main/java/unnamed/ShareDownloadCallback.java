/*
 * Runs once downloads finish and builds one share intent from those record shot files that exist
 * on the device, each wrapped as a content URI under the app's ".provider" FileProvider authority.
 * The package name decides where the intent goes. Null opens the system chooser, "send_as_email"
 * turns it into a mail intent, and any other value sends it straight to that package.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.dordanor.colorize.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shares up to five album photos once they are on the device (kind 23): one intent with all of
 * them, to the chosen package, as an e-mail ("send_as_email") or through the system's chooser.
 */
public final class ShareDownloadCallback implements DownloadAllCallback {
    public final int kind;
    public final FragmentActivity host;
    public final QuadRecord[] records;
    public final String packageName;

    public ShareDownloadCallback(int kind, FragmentActivity host, QuadRecord[] records, String packageName) {
        this.kind = kind;
        this.host = host;
        this.records = records;
        this.packageName = packageName;
    }

    @Override
    public final void afterDownload(List<String> downloadedPaths) {
        // The loading dialog is dismissed first, so it closes even when no file is left to share.
        LoadingDialogFragment.dismissLoading(host.getSupportFragmentManager());
        ArrayList<Uri> uris = new ArrayList<>();
        for (QuadRecord record : records) {
            File file = new File(record.getShotPath());
            if (file.exists()) {
                uris.add(FileProvider.getUriForFile(BaseApplication.instance,
                        BaseApplication.instance.getPackageName() + ".provider", file));
            }
        }
        // If no record file exists, no intent is started and nothing is logged.
        if (uris.isEmpty()) {
            return;
        }
        // A single URI uses ACTION_SEND with one stream extra. Two or more use
        // ACTION_SEND_MULTIPLE with a list, so 3 existing files give a 3-element list.
        Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        if (uris.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        // Lets the receiving app read the content URIs it is handed.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_TEXT, BaseApplication.instance.getStore().getShareText(true));
        intent.putExtra(Intent.EXTRA_SUBJECT, Strings.format(BaseApplication.instance.getString(R.string.share_subject)));
        if (packageName != null) {
            if (packageName.equalsIgnoreCase("send_as_email")) {
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
            } else {
                intent.setPackage(packageName);
            }
        }
        // Logs records.length, the number of records asked for, which can be larger than the
        // number of URIs attached.
        EventLogger.logValue(records.length, "DID_SHARE");
        // A chooser is only wrapped around the intent when no package was given; otherwise the
        // intent is started directly.
        host.startActivity(packageName == null ? Intent.createChooser(intent, null) : intent);
    }
}
