package com.dordanor.Dialogs;

import android.os.Bundle;

import com.dd.plist.NSDictionary;
import com.dordanor.BaseActivity;

import java.io.File;

/**
 * Voice dialog for one album. Its folder and metadata are fixed at construction.
 */
public class AlbumVoiceDialog extends AbstractVoiceDialog<BaseActivity> {
    private final NSDictionary mMetadata;
    private final File mAlbumFolder;

    public AlbumVoiceDialog(BaseActivity baseActivity, NSDictionary albumMetadata, File albumFolder) {
        super(baseActivity);
        mMetadata = albumMetadata;
        mAlbumFolder = albumFolder;
    }

    /**
     * Used by the system when the fragment is re-created. The activity, folder and metadata are
     * not kept, so onCreate closes the re-created dialog.
     */
    public AlbumVoiceDialog() {
        this(null, null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    protected File getContainingFolder() {
        return mAlbumFolder;
    }

    @Override
    protected NSDictionary getContainingMetadata() {
        return mMetadata;
    }

    @Override
    public void onRecordingChanged() {

    }
}
