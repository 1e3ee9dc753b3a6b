/*
 * Full-screen popup dialog that builds a voice-caption recorder for a single photo. onCreateView
 * inflates a layout and checks three required children. It then adds a record button, a time row,
 * a caption line and a note to the recorder view, and wires the recorder to the photo's info
 * dictionary and the metadata directory. The recorder reports back to this fragment as its
 * callback. Permission listeners are stored here and also passed to the host activity, so activity
 * must be set before setPermissionListener is called.
 */
package unnamed;


import androidx.viewbinding.ViewBindings;
import android.app.Dialog;
import android.graphics.Color;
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
import com.dordanor.SingleShot.SinglePhotoVoiceDialog;
import com.dordanor.Utilities.MetadataUtils;
import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.R;
import com.dordanor.ui.LocalizedTextView;

import java.io.File;
import java.util.Objects;

public abstract class VoiceRecordingDialogFragment extends PopupDialogFragment implements PermissionListenerHost, VoiceRecordingCallback {
    /**
     * Hint that is made invisible, though it keeps its space, once the photo's info reports audio.
     */
    public LocalizedTextView hintView;
    /**
     * Host activity, given to the recorder as its fragmentManager and dereferenced when permission
     * listeners are forwarded.
     */
    public SinglePhotoActivity activity;
    /**
     * Most recent permission callback, kept cast to the voice-recording type.
     */
    public VoiceRecordingPermissionCallback listener;
    /**
     * Recorder found in the inflated layout; assigned only when all three required children exist.
     */
    public VoiceRecordingView voiceView;

    @Override
    public final boolean isFullScreen() {
        return true;
    }

    @Override
    public final void applyTheme() {
        // Frameless dialog style combined with the popup theme.
        setStyle(STYLE_NO_FRAME, R.style.Dordanor_Popup);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // Assigned before the superclass call so the value is already in place when the parent's
        // onActivityCreated runs.
        animationStyle = R.style.fadeSlideBottomAnimations;
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        int id;
        // Inflated without attaching to the container; the root is returned at the end and
        // attached by the dialog.
        View inflate = inflater.inflate(R.layout.dialog_single_photo_voice, container, false);
        // id always holds the view currently being looked up, so the failure message names the
        // first missing one. For example, if done exists but hint does not, id is R.id.hint when
        // the lookups fall through.
        id = R.id.done;
        // Lookups are nested as done, then hint, then voice; any null result skips to the failure
        // at the end.
        LocalizedTextView inflateDone = (LocalizedTextView) ViewBindings.findChildViewById(inflate, R.id.done);
        if (inflateDone != null) {
            id = R.id.hint;
            LocalizedTextView inflateHint = (LocalizedTextView) ViewBindings.findChildViewById(inflate, R.id.hint);
            if (inflateHint != null) {
                id = R.id.voice;
                VoiceRecordingView inflateVoice = (VoiceRecordingView) ViewBindings.findChildViewById(inflate, R.id.voice);
                if (inflateVoice != null) {
                    // The root must be a LinearLayout; any other root type throws
                    // ClassCastException here.
                    LinearLayout root = (LinearLayout) inflate;
                    this.voiceView = inflateVoice;
                    inflateVoice.fragmentManager = this.activity;
                    inflateVoice.attachedHost = this;
                    // Photo mode is turned on here and is read again further down when a default
                    // audio file name is chosen.
                    inflateVoice.photoMode = true;
                    inflateVoice.backgroundDrawable = new VoiceRecordingBgDrawable(inflateVoice.getContext());
                    inflateVoice.setBackgroundColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
                    inflateVoice.setPadding(0, 0, 0, 0);

                    // Record button, a quarter larger than the standard icon
                    int buttonSize = (int) (BaseApplication.getDimensionPixels(R.dimen.record_icon_size) * 1.25);
                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
                    buttonParams.gravity = Gravity.CENTER;
                    View recordButton = new ImageView(inflateVoice.getContext());
                    recordButton.setLayoutParams(buttonParams);
                    // The button's background is the same drawable object that was just stored on
                    // the recorder.
                    recordButton.setBackground(inflateVoice.backgroundDrawable);
                    inflateVoice.addView(recordButton);
                    // Views created at runtime get generated ids, so they cannot clash with ids
                    // defined in the layout.
                    recordButton.setId(View.generateViewId());
                    // Action 0 is the record button. The delete link below uses action 1 on the
                    // same recorder.
                    recordButton.setOnClickListener(new VoiceRecordingClickListener(inflateVoice, 0));

                    // Row with elapsed time, separator, total duration and delete link
                    LinearLayout timeRow = new LinearLayout(inflateVoice.getContext());
                    timeRow.setOrientation(LinearLayout.HORIZONTAL);
                    timeRow.setGravity(Gravity.CENTER);
                    timeRow.setId(View.generateViewId());
                    // This one WRAP_CONTENT params object is shared by all four text views in the
                    // row.
                    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    inflateVoice.elapsedTimeView = new LocalizedTextView(inflateVoice.getContext());
                    // Elapsed time starts at zero.
                    VoiceRecordingView.showTime(inflateVoice.elapsedTimeView, 0);
                    inflateVoice.elapsedTimeView.setTextColor(StyleGuide.COLOR.TEXT_ACCENT);
                    inflateVoice.elapsedTimeView.setBackgroundColor(Color.TRANSPARENT);
                    inflateVoice.elapsedTimeView.setLayoutParams(textParams);
                    timeRow.addView(inflateVoice.elapsedTimeView);

                    // deleteView holds the " / " separator. When hasRecording is true it becomes
                    // invisible but keeps its space.
                    inflateVoice.deleteView = new LocalizedTextView(inflateVoice.getContext());
                    inflateVoice.deleteView.setText(" / ");
                    int secondaryColor = StyleGuide.COLOR.TEXT_SECONDARY;
                    inflateVoice.deleteView.setTextColor(secondaryColor);
                    inflateVoice.deleteView.setBackgroundColor(Color.TRANSPARENT);
                    inflateVoice.deleteView.setLayoutParams(textParams);
                    inflateVoice.deleteView.setVisibility(inflateVoice.hasRecording() ? View.INVISIBLE : View.VISIBLE);
                    timeRow.addView(inflateVoice.deleteView);

                    inflateVoice.maxTimeView = new LocalizedTextView(inflateVoice.getContext());
                    int durationSeconds;
                    // With a recording, the total comes from the AudioLength entry in the
                    // recorder's audioInfo. Otherwise it is 60. A missing entry throws
                    // NullPointerException, and a value that is not an Integer throws
                    // ClassCastException.
                    if (inflateVoice.hasRecording()) {
                        NSObject audioLength = inflateVoice.audioInfo.get("AudioLength");
                        Objects.requireNonNull(audioLength);
                        durationSeconds = (Integer) audioLength.toJavaObject();
                    } else {
                        durationSeconds = 60;
                    }
                    VoiceRecordingView.showTime(inflateVoice.maxTimeView, durationSeconds);
                    inflateVoice.maxTimeView.setTextColor(secondaryColor);
                    inflateVoice.maxTimeView.setBackgroundColor(Color.TRANSPARENT);
                    inflateVoice.maxTimeView.setLayoutParams(textParams);
                    // The total is removed from the layout (GONE) when a recording exists, while
                    // the separator only turns invisible.
                    inflateVoice.maxTimeView.setVisibility(inflateVoice.hasRecording() ? View.GONE : View.VISIBLE);
                    timeRow.addView(inflateVoice.maxTimeView);

                    // recordingIndicatorView is the underlined Delete link, visible only when
                    // hasRecording is true. The separator, total and link all switch on that same
                    // check.
                    inflateVoice.recordingIndicatorView = new LocalizedTextView(inflateVoice.getContext());
                    inflateVoice.recordingIndicatorView.setUnderline(true);
                    inflateVoice.recordingIndicatorView.setFormattedText("Delete");
                    inflateVoice.recordingIndicatorView.setTextColor(StyleGuide.COLOR.PRIMARY);
                    inflateVoice.recordingIndicatorView.setLayoutParams(textParams);
                    inflateVoice.recordingIndicatorView.setVisibility(inflateVoice.hasRecording() ? View.VISIBLE : View.GONE);
                    inflateVoice.recordingIndicatorView.setGravity(Gravity.CENTER);
                    inflateVoice.recordingIndicatorView.setId(View.generateViewId());
                    timeRow.addView(inflateVoice.recordingIndicatorView);
                    inflateVoice.recordingIndicatorView.setOnClickListener(new VoiceRecordingClickListener(inflateVoice, 1));

                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The row spans the full width and sits below the button with a small top
                    // margin.
                    rowParams.gravity = Gravity.BOTTOM;
                    rowParams.topMargin = BaseApplication.getDimensionPixels(R.dimen.space_small);
                    timeRow.setLayoutParams(rowParams);
                    timeRow.setPadding(0, 0, 0, 0);
                    inflateVoice.addView(timeRow);

                    inflateVoice.captionView = new LocalizedTextView(inflateVoice.getContext());
                    inflateVoice.captionView.setBackgroundColor(Color.TRANSPARENT);
                    inflateVoice.captionView.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    inflateVoice.captionView.setTextColor(secondaryColor);
                    statusParams.gravity = Gravity.BOTTOM;
                    statusParams.topMargin = BaseApplication.getDimensionPixels(R.dimen.space_small);
                    inflateVoice.captionView.setLayoutParams(statusParams);
                    // Index -1 appends the caption view after the children added so far.
                    inflateVoice.addView(inflateVoice.captionView, -1);

                    // A fixed explanatory note, styled as a remark, is appended last below the
                    // caption.
                    LocalizedTextView noteView = new LocalizedTextView(inflateVoice.getContext());
                    noteView.setFormattedText("Voice captions can be listened to inside Dordanor and can\u2019t be exported.");
                    noteView.setTextAppearance(R.style.textRemark);
                    noteView.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams noteParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    noteParams.gravity = Gravity.BOTTOM;
                    noteParams.topMargin = BaseApplication.getDimensionPixels(R.dimen.space_small);
                    inflateVoice.addView(noteView, noteParams);

                    VoiceRecordingView recorder = this.voiceView;
                    // The recorder's audio directory is the metadata directory.
                    File directory = MetadataUtils.getMetadataDir();
                    // Casting this to SinglePhotoVoiceDialog means only that subclass can build
                    // this view; any other subclass throws ClassCastException here.
                    QuadRecord photo = ((SinglePhotoVoiceDialog) this).photo;
                    // The recorder's audioInfo becomes the dictionary returned by the photo's
                    // getInfo, and later AudioFile lookups read from it.
                    NSDictionary info = recorder.audioInfo = photo.getInfo();
                    recorder.audioDirectory = directory;
                    // An existing AudioFile entry wins. Otherwise photo mode, set true above,
                    // produces "audio_" plus the current millisecond time plus ".m4a". The name
                    // soundtrack.m4a applies only outside photo mode.
                    NSObject audioFile = info.get("AudioFile");
                    recorder.audioFileName = audioFile != null ? audioFile.toString()
                            : !recorder.photoMode ? "soundtrack.m4a" : "audio_" + System.currentTimeMillis() + ".m4a";
                    // updateViews runs only after the info, directory and file name have all been
                    // assigned.
                    recorder.updateViews();
                    // The fragment registers as callback last, once the recorder's fields are in
                    // place.
                    this.voiceView.setCallback(this);

                    hintView = inflateHint;
                    // getInfo is called again here to decide the hint's visibility: invisible with
                    // audio, visible without.
                    inflateHint.setVisibility(MetadataUtils.hasAudio(photo.getInfo()) ? View.INVISIBLE : View.VISIBLE);
                    // ORs the underline flag into the existing paint flags so the other flags are
                    // kept.
                    inflateDone.setPaintFlags(inflateDone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    // Action 0, bound to this fragment, handles taps on done.
                    inflateDone.setOnClickListener(new ClickHandler(0, this));
                    return root;
                }
            }
        }
        // Reached when any required child is missing; the message carries the resource name of the
        // id recorded above.
        ArgChecker.fail("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
        // null comes back only if fail returns normally.
        return null;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // getDialog can return null, for example when the fragment is not shown as a dialog, hence
        // the check.
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window is sized in onResume, once the dialog exists, to full width and content
            // height.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public final void setPermissionListener(PermissionCallback callback) {
        // The cast throws ClassCastException for callbacks of any other type. The same callback is
        // then handed to the activity, which must already be set.
        this.listener = (VoiceRecordingPermissionCallback) callback;
        this.activity.setPermissionListener(callback);
    }
}
