package unnamed;

import android.widget.ImageView;

import com.dordanor.CameraNew.CameraXActivity;

/**
 * Enables or disables the camera toolbar's back-photo button, on the UI thread.
 */
public final class BackPhotoEnableTask implements Runnable
{
    public final Object target;
    public final boolean flag;

    public BackPhotoEnableTask(final Object target, final boolean flag) {
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
                final CameraXActivity target2 = (CameraXActivity)this.target;
                ((ImageView)target2.toolbarViews.backPhoto).setEnabled(this.flag);
                return;
    }
}
