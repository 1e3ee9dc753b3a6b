/*
 * Records and plays a voice note for a folder and its metadata, both supplied by subclasses,
 * inside a framed dialog that slides in from the bottom. onCreateView inflates the layout and
 * binds the recording view to that model. It also shows a hint only while nothing is recorded and
 * the recorder is idle. Permission requests are forwarded to the host activity, and the requester
 * is held until onPermissionResult reports back once and clears it. The done button stops an
 * active recording first, and a later tap that finds nothing to stop closes the dialog.
 */
package com.dordanor.Dialogs;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.dd.plist.NSDictionary;
import com.dordanor.Album.PermissionCallbackProvider;
import com.dordanor.Album.VoiceRecordingView;
import com.dordanor.PermissionsRequester;
import com.dordanor.Utilities.MetadataUtils;
import com.dordanor.Views.Label;
import com.dordanor.Views.DordanorDialogFragment;
import com.dordanor.base.R;

import java.io.File;
import java.util.Map;

public abstract class AbstractVoiceDialog<T extends FragmentActivity & PermissionCallbackProvider> extends DordanorDialogFragment implements PermissionCallbackProvider, VoiceRecordingView.VoiceRecordingCallback {

    protected T mActivity;
    private VoiceRecordingView mVoiceView;
    private Label mHintLabel;
    private PermissionsRequester mPermissionRequester;

    public AbstractVoiceDialog(T activity) {
        mActivity = activity;
    }

    @Override
    protected boolean hasFrame() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        overrideAnimations(R.style.fadeSlideBottomAnimations);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.dialog_single_photo_voice, container, false);
        mVoiceView = rootView.findViewById(R.id.voice);
        mVoiceView.init(true, this, mActivity);

        mVoiceView.setModel(getContainingFolder(), getContainingMetadata());
        mVoiceView.setCallback(this);

        mHintLabel = rootView.findViewById(R.id.hint);
        // The starting state hides the hint as soon as the metadata already holds audio. INVISIBLE
        // keeps the label's space, so the layout does not jump when it toggles.
        mHintLabel.setVisibility(MetadataUtils.hasAudio(getContainingMetadata()) ? View.INVISIBLE : View.VISIBLE);

        rootView.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss only when no recording was in progress to stop
                boolean stopped = mVoiceView.stop();
                if(!stopped) {
                    dismissAllowingStateLoss();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onPermissionResult(Map<String, Boolean> requestResults) {
        // Results that arrive with no pending requester are ignored, for example a second delivery
        // after the first cleared the field.
        if(mPermissionRequester == null) {
            return;
        }

        try {
            String[] permissions = mPermissionRequester.requiredPermissions();
            for (String permission : permissions) {
                Boolean result = requestResults.get(permission);
                // A missing entry counts as a denial, so a single absent or false permission
                // reports denied. Granted is reported only when every required permission maps to
                // true.
                if (result == null || result == false) {
                    mPermissionRequester.onDeniedPermissions(true);
                    return;
                }
            }
            mPermissionRequester.onGrantedPermissions(true);
        } finally {
            // Clearing in finally means each requester gets at most one callback, even if that
            // callback throws.
            mPermissionRequester = null;
        }
    }

    @Override
    public void requestPermissionsIfNeeded(PermissionsRequester requester) {
        // Kept so the later result can be routed back. A new request made before the result
        // arrives replaces the earlier requester.
        mPermissionRequester = requester;
        ((PermissionCallbackProvider)mActivity).requestPermissionsIfNeeded(requester);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getDialog() != null) {
            // The window spans the full width and wraps its content height. This runs on each
            // resume, and only when the fragment actually has a dialog.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onRecordingStateChanged(VoiceRecordingView.State state) {
        Log.w("VoiceDialog", "onRecordingStateChanged: " + state);
        // The hint shows only when the state is Off and no audio is saved. Recording or playing
        // always hides it.
        mHintLabel.setVisibility(state == VoiceRecordingView.State.Off && !MetadataUtils.hasAudio(getContainingMetadata()) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Read on each use, both for the model and for every hint update, so a subclass should return
     * consistent values.
     */
    protected abstract File getContainingFolder();
    protected abstract NSDictionary getContainingMetadata();
}
