/*
 * Voice recording dialog for one photo, holding its record and list position and setting the
 * inherited activity field to the creating activity.
 */
package com.dordanor.SingleShot;

import unnamed.QuadRecord;
import unnamed.VoiceRecordingDialogFragment;

public class SinglePhotoVoiceDialog extends VoiceRecordingDialogFragment {

    public final QuadRecord photo;
    public final int position;

    public SinglePhotoVoiceDialog(SinglePhotoActivity activity, QuadRecord photo, int position) {
        this.activity = activity;
        this.photo = photo;
        this.position = position;
    }
}
