/*
 * A Runnable that performs one small deferred job, chosen by kind, on a target object with an
 * optional payload. The jobs start a purchase, change an account email and post the result, load a
 * thumbnail, download a logo PNG into storage and broadcast it, remove a grid child, update a
 * location label or set a bitmap. Kinds not listed in the switch do nothing.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dordanor.Metadata.MultiPhotoDetailsActivity;
import com.dordanor.Views.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public final class TaskRunner2 implements Runnable {
    public final int kind;
    public Object payload;
    public final Object target;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 1:
                ((AccountDialogFragment) ((RunnableTask2) this.target).third).accountView.purchaseProduct((String) this.payload);
                return;
            case 2:
                AccountView accountView = (AccountView) this.target;
                try {
                    EmailChangeResult emailChangeResult = accountView.userStore.changeMail(accountView.email);
                    // The result is posted through the view's handler, so the follow-up runs on
                    // that handler's thread rather than the one running this task.
                    accountView.handler.post(new SignupMailResult(1, emailChangeResult, this));
                    return;
                } catch (Exception e) {
                    // A failed mail change is shown as an error dialog, which requires the view's
                    // context to be an Activity.
                    PopupFragment.showErrorDialog((Activity) accountView.getContext(), e.getLocalizedMessage());
                    return;
                }
            case 7:
                FancyAnimationView fancyAnimationView = (FancyAnimationView) this.target;
                fancyAnimationView.loadThumbnail((String) this.payload);
                return;
            case 8:
                String logoName = (String) this.payload;
                CloudUploader cloudUploader = (CloudUploader) this.target;
                try {
                    // The name is lowercased for both the local file and the remote URL, so a
                    // payload "Logo" maps to logo.png in both places.
                    File file = new File(cloudUploader.storage.getDirectory(), logoName.toLowerCase() + ".png");
                    InputStream inputStream = new URL("https://assets.example/logos/" + logoName.toLowerCase() + ".png").openConnection().getInputStream();
                    OutputStream fileOutputStream = new FileOutputStream(file);
                    // Copies in 1024-byte chunks until read returns -1, then closes both streams
                    // and broadcasts; any exception is caught and returns without a broadcast.
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read == -1) {
                            fileOutputStream.close();
                            inputStream.close();
                            cloudUploader.broadcast("CloudUploader.NEW_LOGO", "");
                            return;
                        }
                        fileOutputStream.write(buffer, 0, read);
                    }
                } catch (Exception ignored) {
                    return;
                }
            case 11:
                ((GridView) this.target).contentLayout.removeView((View) this.payload);
                return;
            case 13:
                MultiPhotoDetailsActivity multiPhotoDetailsActivity = (MultiPhotoDetailsActivity) this.target;
                String locationText = (String) this.payload;
                int defaultValue = MultiPhotoDetailsActivity.defaultValue;
                multiPhotoDetailsActivity.updateLocationLabel(locationText, false);
                return;
            case 14:
                ((ImageView) this.payload).setImageBitmap((Bitmap) this.target);
                Log.d("tester", "end load");
                return;
        }
    }

    /**
     * This overload takes its arguments in the opposite order: the second becomes the target and
     * the third the payload; the boolean only selects this overload.
     */
    public TaskRunner2(int i, Object obj, Object obj2, boolean z) {
        this.kind = i;
        this.payload = obj2;
        this.target = obj;
    }

    /**
     * Here the second argument is the payload and the third the target.
     */
    public TaskRunner2(int i, Object obj, Object obj2) {
        this.kind = i;
        this.payload = obj;
        this.target = obj2;
    }
}
