/*
 * Runs one of three UI actions, chosen by an integer task id, and casts the stored payload to the
 * type that case expects. Id 6 shows a message popup on the receiver's activity. Id 7 ends the
 * current animator of the SharpyRunnable's activity. Id 18 starts the onboarding fragment's video
 * view when one exists. Every other id does nothing.
 */
package unnamed;


import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.google.android.material.textfield.TextInputLayout;
import com.dordanor.SingleShot.BackPhotoReceiver;
import com.dordanor.SingleShot.SharpyRunnable;
import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.Views.ImageCompareView;
import com.dordanor.colorize.R;


import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;

public final class TaskRunner3 implements Runnable {
    public final int taskId;
    public final Object payload;

    public TaskRunner3(int taskId, Object payload) {
        this.taskId = taskId;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int i = taskId;

        // The payload's type must match the id's case, or the cast in that case throws
        // ClassCastException.
        Object obj = payload;
        switch (i) {
            case 6: {
                BackPhotoReceiver receiver = (BackPhotoReceiver) obj;
                // Shows a popup with the done icon and the text "Deleted" in the receiver's
                // activity.
                new PopupFragment.MessagePopupFragment(R.drawable.main_done, "Deleted").showIn(receiver.activity);
                break;
            }
            case 7: {
                SharpyRunnable sharpyRunnable = (SharpyRunnable) obj;
                sharpyRunnable.activity.currentAnimator.end();
                break;
            }
            case 18:
                VideoView videoView = ((OnboardingFragment) obj).videoView;
                // When the fragment has no video view, this task does nothing.
                if (videoView != null) {
                    videoView.start();
                    break;
                } else {
                    break;
                }
            default:
                break;
        }
    }
}
