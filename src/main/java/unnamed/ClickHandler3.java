/*
 * Routes a click on the camera screen to one action chosen by the integer given at construction,
 * always acting on the stored CameraXActivity. Kinds 0 to 5 show the tips fragment, the back-photo
 * popup, camera fixing, the pending mode, app settings or a gallery import; any other kind
 * finishes the activity.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dordanor.CameraNew.CameraXActivity;
import com.dordanor.colorize.R;

public final class ClickHandler3 implements View.OnClickListener {
    public final int kind;
    public final CameraXActivity activity;

    public ClickHandler3(CameraXActivity cameraXActivity, int kind) {
        this.kind = kind;
        this.activity = cameraXActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        final CameraXActivity cameraXActivity = this.activity;
        switch (this.kind) {
            case 0:
                CameraTipsFragment cameraTipsFragment = new CameraTipsFragment(cameraXActivity.processMode);
                cameraTipsFragment.show(cameraXActivity.getSupportFragmentManager(), "CameraTutorial");
                return;
            case 1:
                // The back photo's tag must hold a QuadRecord, since it is cast directly; any
                // other tag type throws ClassCastException.
                AppUtils.showScanBackPopup(cameraXActivity, new CameraCallback(cameraXActivity, 1), (QuadRecord) ((ImageView) cameraXActivity.toolbarViews.backPhoto).getTag());
                return;
            case 2:
                cameraXActivity.showCameraFixing();
                return;
            case 3:
                cameraXActivity.applyPendingMode();
                return;
            case 4:
                AppUtils.openAppSettings(cameraXActivity);
                return;
            case 5:
                // The clicked view is disabled before the launch, and this handler never enables
                // it again.
                view.setEnabled(false);
                // The gallery is asked for pictures only.
                String request = "image/*";
                Context context = BaseApplication.instance;
                context.getClass();
                // Multi-image import is used only when the resource flag allows it and the
                // activity is not in single-shot mode; otherwise the single picker is launched
                // with the same request.
                if (context.getResources().getBoolean(R.bool.allowImportMultiple) && !cameraXActivity.singleShot) {
                    cameraXActivity.importLauncher.launch(request);
                } else {
                    cameraXActivity.pickerLauncher.launch(request);
                }
                cameraXActivity.photoPopupShown = true;
                return;
            default:
                cameraXActivity.finish();
                return;
        }
    }
}
