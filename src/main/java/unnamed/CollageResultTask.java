/*
 * Finishes a collage or a multi-photo share on the main thread, reading five untyped slots
 * according to taskType. Type 1 closes the loading dialog and, when a collage file was produced,
 * opens the share screen on it. Every other type closes its dialog and, given a server response,
 * shares text with the returned URL through the system chooser or straight to one app. With no
 * response, a failed BlockingResult only shows a toast.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dordanor.share.ShareSinglePhotoActivity;

import java.util.List;

import org.json.JSONObject;

/**
 * The main-thread end of a CollageTask (MultiTaskRunnable's kinds 1 and 3, moved here): 1 a collage
 * was rendered: close the loading dialog and open the share screen with it; 3 a share link was
 * made for many photos: hand it to the chosen app.
 */
public final class CollageResultTask implements Runnable {
    /**
     * The slots hold different types per taskType, and run() casts them, so a caller that fills
     * them otherwise gets a ClassCastException.
     */
    public final int taskType;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    /**
     * In the type 1 layout the slots are not in parameter order: path goes to third, items to
     * second, tag to fourth and the activity to fifth.
     */
    public CollageResultTask(FragmentManager manager, String path, List items, FragmentActivity activity, String tag) {
        this.taskType = 1;
        this.first = manager;
        this.third = path;
        this.second = items;
        this.fifth = activity;
        this.fourth = tag;
    }

    /**
     * For the share case the slots are, in order, the dialog, the response, the ShareTarget, the
     * BlockingResult and the activity.
     */
    public CollageResultTask(Object first, Object second, Object third, Object fourth, Object fifth, int taskType, boolean ignored) {
        this.taskType = taskType;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 1: {
                FragmentActivity activity = (FragmentActivity) this.fifth;
                Log.d("kim", "collage created");
                // The dialog closes before the path check, so it goes away even when no collage
                // was made and nothing opens.
                LoadingDialogFragment.dismissLoading((FragmentManager) this.first);
                String collagePath = (String) this.third;
                if (collagePath != null) {
                    EventLogger.logValue(((List) this.second).size(), "COLLAGE_SHOW_SHARE");
                    Intent intent = new Intent(activity, ShareSinglePhotoActivity.class);
                    intent.putExtra("com.dordanor.photo_filename", collagePath);
                    intent.putExtra("com.dordanor.tag", (String) this.fourth);
                    intent.putExtra("com.dordanor.share_title", Strings.localizeTitle("Share collage via"));
                    activity.startActivity(intent);
                }
                return;
            }
            default: {
                ((LoadingDialogFragment) this.first).dismissAllowingStateLoss();
                JSONObject response = (JSONObject) this.second;
                if (response != null) {
                    ShareTarget sendEmailCallbackTask = (ShareTarget) this.third;
                    Activity activity = (FragmentActivity) sendEmailCallbackTask.activity;
                    String shareTarget = (String) sendEmailCallbackTask.action;
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.SEND");
                    intent.putExtra("android.intent.extra.SUBJECT", Strings.localize("Invite to my Dordanor moments"));
                    String shareText = BaseApplication.instance.getStore().getShareText(false);
                    // optString gives an empty string when URL is absent, so the text is then the
                    // share text alone; otherwise it is the share text, a blank line, then the
                    // URL.
                    String url = response.optString("URL");
                    intent.putExtra("android.intent.extra.TEXT", !TextUtils.isEmpty(url) ? shareText.concat("\n\n" + url) : shareText);
                    intent.setType("text/plain");
                    // With no target the chooser stays open for text/plain. "send_as_email", in
                    // any letter case, switches to an e-mail type with no recipients, and any
                    // other value is taken as a package name, so only that app gets the share.
                    if (shareTarget != null) {
                        if (shareTarget.equalsIgnoreCase("send_as_email")) {
                            intent.setType("message/rfc822");
                            intent.putExtra("android.intent.extra.EMAIL", new String[0]);
                        } else {
                            intent.setPackage(shareTarget);
                        }
                    }
                    // The chooser reports the picked app by a broadcast to ShareChosenReceiver.
                    // The PendingIntent is mutable so the system can add the chosen component, and
                    // request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent.
                    activity.startActivity(Intent.createChooser(intent, null,
                            PendingIntent.getBroadcast(activity, 0,
                                    new Intent(activity, ShareChosenReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender()));
                } else if (!((BlockingResult) this.fourth).success) {
                    // This is reached only without a response: a failed result shows the toast,
                    // while a successful one ends silently.
                    Toast.makeText((FragmentActivity) this.fifth, Strings.localize("Share failed"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
