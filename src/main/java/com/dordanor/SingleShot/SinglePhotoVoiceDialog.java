package com.dordanor.SingleShot;

import com.dd.plist.NSDictionary;
import com.dordanor.Content.AnnotatedQuad;
import com.dordanor.Dialogs.AbstractVoiceDialog;
import com.dordanor.Utilities.MetadataUtils;

import java.io.File;

/**
 * Voice recording dialog for one photo. Recording files go in the metadata folder and are
 * referenced from the quad's metadata.
 */
public class SinglePhotoVoiceDialog extends AbstractVoiceDialog<SinglePhotoActivity> {

    private final AnnotatedQuad mQuad;
    private final int mImageIndex;

    SinglePhotoVoiceDialog(SinglePhotoActivity activity, AnnotatedQuad quad, int imageIndex) {
        super(activity);
        mQuad = quad;
        mImageIndex = imageIndex;
    }

    @Override
    protected File getContainingFolder() {
        return MetadataUtils.getMetadataDir();
    }

    @Override
    protected NSDictionary getContainingMetadata() {
        return mQuad.getMetadata();
    }

    @Override
    public void onRecordingChanged() {
        // Saved first so the refreshed grid cell reads the updated quad. The path is passed twice
        // because recording does not move the extracted image.
        mQuad.saveQuad();
        mActivity.updateGridQuadChanged(mQuad.getExtractedPath(), mImageIndex, mQuad.getExtractedPath());

    }
}
