package unnamed;

import android.graphics.Bitmap;
import android.view.View;

import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.colorize.ColorizeApplication;
import com.dordanor.colorize.R;

import java.io.File;

/**
 * One colorization (ColorizeTask 2): the processor that started it, its loading popup, the
 * view whose thread gets the result, and the photo before and after. A failed copy reports
 * through onQuads.
 */
public final class ColorizeJob implements QuadCallback {
    public final ColorizeApplication.ColorizePostProcessor host;
    public final LoadingDialogFragment loading;
    public final View view;
    public Bitmap sourceBitmap;
    public Bitmap colorizedBitmap;

    public ColorizeJob(ColorizeApplication.ColorizePostProcessor host, LoadingDialogFragment loading, View view) {
        this.host = host;
        this.loading = loading;
        this.view = view;
    }

    /** The colorization failed: the copy made for it goes and an error shows. */
    @Override
    public final void onQuads(QuadRecord newQuad, QuadRecord sourceQuad) {
        loading.dismissAllowingStateLoss();
        SinglePhotoActivity.deleteQuadFiles(newQuad.getShotPath());
        new File(newQuad.imageFile.getPath()).delete();
        newQuad.getQuadsFile().delete();
        new PopupFragment.MessagePopupFragment(R.drawable.main_delete, "The photo could not be colorized").showIn(host.activity);
    }
}
