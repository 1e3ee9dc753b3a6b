package unnamed;


import androidx.viewbinding.ViewBindings;
import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dordanor.Album.VoiceRecordingBgDrawable;
import com.dordanor.Album.VoiceRecordingCallback;
import com.dordanor.Album.VoiceRecordingPermissionCallback;
import com.dordanor.Album.VoiceRecordingView;
import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.Views.StyleGuide.COLOR;
import com.dordanor.colorize.R;
import com.dordanor.ui.LocalizedTextView;

import java.io.File;
import java.util.Objects;

/**
 * onCreateView casts this to SinglePhotoVoiceDialog to read its photo, so only that subclass can
 * build a view.
 */
public abstract class VoiceRecordingDialogFragment extends BaseFragment implements PermissionListenerHost, VoiceRecordingCallback {
    public LocalizedTextView hintView;
    public SinglePhotoActivity activity;
    public VoiceRecordingPermissionCallback listener;
    public VoiceRecordingView voiceView;

    @Override
    public final boolean isFullScreen() {
        return true;
    }

    @Override
    public final void applyTheme() {
        setDialogStyle(2, R.style.Dordanor_Popup);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // Set before super.onActivityCreated so the style is already in place when that call runs.
        animationStyle = R.style.fadeSlideBottomAnimations;
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        int id;
        // attachToRoot is false; the inflated root is returned and the framework attaches it.
        View inflate = inflater.inflate(R.layout.dialog_single_photo_voice, container, false);
        // id always holds the child being looked up, so a failed lookup reports the first view
        // missing from the layout.
        id = R.id.done;
        LocalizedTextView inflateDone = (LocalizedTextView) ViewBindings.findChildViewById(inflate, R.id.done);
        if (inflateDone != null) {
            id = R.id.hint;
            LocalizedTextView inflateHint = (LocalizedTextView) ViewBindings.findChildViewById(inflate, R.id.hint);
            if (inflateHint != null) {
                id = R.id.voice;
                VoiceRecordingView inflateVoice = (VoiceRecordingView) ViewBindings.findChildViewById(inflate, R.id.voice);
                if (inflateVoice != null) {
                    // The layout root must be a LinearLayout, or this cast throws.
                    LinearLayout root = (LinearLayout) inflate;
                    this.voiceView = inflateVoice;
                    inflateVoice.activity = this.activity;
                    inflateVoice.listener = this;
                    // Set before the file name is chosen below, so a new recording gets a
                    // timestamped name instead of soundtrack.m4a.
                    inflateVoice.useTimestampedName = true;
                    inflateVoice.backgroundDrawable = new VoiceRecordingBgDrawable(inflateVoice.getContext());
                    inflateVoice.setBackgroundColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
                    inflateVoice.setPadding(0, 0, 0, 0);

                    // Record button, a quarter larger than the standard icon
                    int buttonSize = (int) (ResourceUtils.getDimension(R.dimen.record_icon_size) * 1.25);
                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
                    buttonParams.gravity = Gravity.CENTER;
                    View recordButton = new ImageView(inflateVoice.getContext());
                    recordButton.setLayoutParams(buttonParams);
                    recordButton.setBackground(inflateVoice.backgroundDrawable);
                    inflateVoice.addView(recordButton);
                    recordButton.setId(View.generateViewId());
                    // One listener class serves both buttons; 0 here and 1 on the delete link
                    // select the action.
                    recordButton.setOnClickListener(new VoiceRecordingClickListener(inflateVoice, 0));

                    // Row with elapsed time, separator, total duration and delete link
                    LinearLayout timeRow = new LinearLayout(inflateVoice.getContext());
                    timeRow.setOrientation(LinearLayout.HORIZONTAL);
                    timeRow.setGravity(Gravity.CENTER);
                    ViewUtils.configure(timeRow);
                    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    inflateVoice.elapsedTimeView = new LocalizedTextView(inflateVoice.getContext());
                    VoiceRecordingView.setTimeText(inflateVoice.elapsedTimeView, 0);
                    inflateVoice.elapsedTimeView.setTextColor(StyleGuide.COLOR.TEXT_ACCENT);
                    inflateVoice.elapsedTimeView.setBackgroundColor(0);
                    inflateVoice.elapsedTimeView.setLayoutParams(textParams);
                    timeRow.addView(inflateVoice.elapsedTimeView);

                    inflateVoice.separatorView = new LocalizedTextView(inflateVoice.getContext());
                    inflateVoice.separatorView.setText(" / ");
                    int secondaryColor = StyleGuide.COLOR.TEXT_SECONDARY;
                    inflateVoice.separatorView.setTextColor(secondaryColor);
                    inflateVoice.separatorView.setBackgroundColor(0);
                    inflateVoice.separatorView.setLayoutParams(textParams);
                    // Visibility of the time row depends on hasRecording. With a recording it
                    // shows elapsed time, an invisible gap and the delete link. Without one it
                    // shows elapsed time, " / " and the duration.
                    inflateVoice.separatorView.setVisibility(inflateVoice.hasRecording() ? View.INVISIBLE : View.VISIBLE);
                    timeRow.addView(inflateVoice.separatorView);

                    inflateVoice.durationView = new LocalizedTextView(inflateVoice.getContext());
                    int durationSeconds;
                    if (inflateVoice.hasRecording()) {
                        // A recording must carry AudioLength as an Integer. A missing entry throws
                        // NullPointerException and another type throws ClassCastException.
                        NSObject audioLength = inflateVoice.info.get("AudioLength");
                        Objects.requireNonNull(audioLength);
                        durationSeconds = (Integer) audioLength.toJavaObject();
                    } else {
                        // Without a recording the duration label shows 60 seconds.
                        durationSeconds = 60;
                    }
                    VoiceRecordingView.setTimeText(inflateVoice.durationView, durationSeconds);
                    inflateVoice.durationView.setTextColor(secondaryColor);
                    inflateVoice.durationView.setBackgroundColor(0);
                    inflateVoice.durationView.setLayoutParams(textParams);
                    inflateVoice.durationView.setVisibility(inflateVoice.hasRecording() ? View.GONE : View.VISIBLE);
                    timeRow.addView(inflateVoice.durationView);

                    inflateVoice.deleteButton = new LocalizedTextView(inflateVoice.getContext());
                    inflateVoice.deleteButton.setUnderline(true);
                    inflateVoice.deleteButton.setLocalizedText("Delete");
                    inflateVoice.deleteButton.setTextColor(StyleGuide.COLOR.PRIMARY);
                    inflateVoice.deleteButton.setLayoutParams(textParams);
                    inflateVoice.deleteButton.setVisibility(inflateVoice.hasRecording() ? View.VISIBLE : View.GONE);
                    inflateVoice.deleteButton.setGravity(Gravity.CENTER);
                    ViewUtils.configure(inflateVoice.deleteButton);
                    timeRow.addView(inflateVoice.deleteButton);
                    inflateVoice.deleteButton.setOnClickListener(new VoiceRecordingClickListener(inflateVoice, 1));

                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rowParams.gravity = Gravity.BOTTOM;
                    rowParams.topMargin = ResourceUtils.getDimension(R.dimen.space_small);
                    timeRow.setLayoutParams(rowParams);
                    timeRow.setPadding(0, 0, 0, 0);
                    inflateVoice.addView(timeRow);

                    inflateVoice.statusView = new LocalizedTextView(inflateVoice.getContext());
                    inflateVoice.statusView.setBackgroundColor(0);
                    inflateVoice.statusView.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    inflateVoice.statusView.setTextColor(secondaryColor);
                    statusParams.gravity = Gravity.BOTTOM;
                    statusParams.topMargin = ResourceUtils.getDimension(R.dimen.space_small);
                    inflateVoice.statusView.setLayoutParams(statusParams);
                    // Index -1 appends the status view after the time row.
                    inflateVoice.addView(inflateVoice.statusView, -1);

                    LocalizedTextView noteView = new LocalizedTextView(inflateVoice.getContext());
                    noteView.setLocalizedText("Voice captions can be listened to inside Dordanor and can\u2019t be exported.");
                    noteView.setTextAppearance(R.style.textRemark);
                    noteView.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams noteParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    noteParams.gravity = Gravity.BOTTOM;
                    noteParams.topMargin = ResourceUtils.getDimension(R.dimen.space_small);
                    inflateVoice.addView(noteView, noteParams);

                    // The recorder needs info, directory and fileName set before updateState runs.
                    VoiceRecordingView recorder = this.voiceView;
                    File directory = MetadataUtils.getAudioDirectory();
                    PhotoEntry photo = ((SinglePhotoVoiceDialog) this).photo;
                    NSDictionary info = recorder.info = photo.getInfo();
                    recorder.directory = directory;
                    NSObject audioFile = info.get("AudioFile");
                    // An existing AudioFile name is reused. Otherwise a new name of "audio_" plus
                    // the current epoch milliseconds and ".m4a" is built, so each new recording
                    // gets its own file.
                    recorder.fileName = audioFile != null ? audioFile.toString()
                            : !recorder.useTimestampedName ? "soundtrack.m4a" : "audio_" + System.currentTimeMillis() + ".m4a";
                    recorder.updateState();
                    this.voiceView.setCallback(this);

                    hintView = inflateHint;
                    // INVISIBLE rather than GONE keeps the hint's space, so the layout does not
                    // shift when a caption exists.
                    inflateHint.setVisibility(MetadataUtils.hasVoiceCaption(photo.getInfo()) ? View.INVISIBLE : View.VISIBLE);
                    inflateDone.setPaintFlags(inflateDone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    inflateDone.setOnClickListener(new VoiceDialogClickListener(0, this));
                    return root;
                }
            }
        }
        // Reached only when a required child is missing; fail is called with that view's resource
        // name, and null is returned after it.
        Logger2.fail("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
        return null;
    }

    @Override
    public final void onResume() {
        super.onResume();

        Dialog dialog = this.dialog;
        if (dialog != null) {
            // Runs after super.onResume so the window is widened to full width once the dialog
            // exists; height wraps the content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public final void setPermissionListener(PermissionListener callback) {
        // callback must be a VoiceRecordingPermissionCallback or this throws. The same callback is
        // also handed on to the activity, which must already be set.
        this.listener = (VoiceRecordingPermissionCallback) callback;
        this.activity.setPermissionListener(callback);
    }
}
