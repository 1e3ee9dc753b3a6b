package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.dordanor.Utilities.MetadataUtils;

import java.io.File;

/**
 * Task whose work depends on the given kind.
 *
 * kind 9: sizes a PersonEditView's face grid once it is laid out and gives it its adapter
 * kind 5: after a Documents shot, the popup about the mode (DispatchRunnable3, the camera)
 * kind 10: loads a bank face's thumbnail (MultiListAdapter) and redraws its item
 */
public final class BindTask implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public BindTask(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 9: {
                PersonEditView editView = (PersonEditView) this.first;
                RecyclerView recyclerView = (RecyclerView) this.second;
                int spacing = (Integer) this.third;
                // Three columns with a gap between each.
                editView.pendingCount = (recyclerView.getWidth() - 2 * spacing) / 3;
                recyclerView.setAdapter(editView.clickHandler);
                return;
            }
            case 5: {
                // A Documents shot: the popup says what the mode keeps; from the fourth shot on its
                // button ("Don't show this again") turns it off.
                final com.dordanor.CameraNew.CameraXActivity activity = (com.dordanor.CameraNew.CameraXActivity) this.third;
                final int shots = (Integer) this.second;
                kotlin.jvm.functions.Function0 optOut = shots > 3 ? () -> {
                    activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("SHOW_TEXT_BAKUM_POPUP", false).apply();
                    return kotlin.Unit.INSTANCE;
                } : null;
                new PopupFragment(com.dordanor.colorize.R.drawable.main_save, "You’ve selected: DOCUMENTS",
                        "Documents mode keeps each page whole. To crop the photos on a page one by one, choose PHOTOS.",
                        null, (String) this.first, null, optOut).show(activity.getSupportFragmentManager(), "CameraPopupTip");
                return;
            }
            default: {
                final MultiListAdapter adapter = (MultiListAdapter) this.first;
                FaceItem item = (FaceItem) this.second;
                final int position = (Integer) this.third;
                if (item.id == null) {
                    return;
                }
                File thumb = new File(MetadataUtils.getMetadataDir(), MetadataUtils.getFaceThumbFromKey(item.id));
                item.thumbnail = BitmapFactory.decodeFile(thumb.getPath());
                if (item.thumbnail != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyItemChanged(position);
                        }
                    });
                }
                return;
            }
        }
    }
}
