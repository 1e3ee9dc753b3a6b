package unnamed;

import android.view.View;

import com.dordanor.colorize.R;

/**
 * Clicks of the home screen (target the AlbumBaseFragment), by kind: 0 the empty album's scan
 * button opens the camera, 1 the toolbar's menu button opens the side menu, 2 the sync status
 * explains the backup that runs.
 */
public final class OnClickHandler implements View.OnClickListener {
    public final AlbumBaseFragment fragment;
    public final int kind;

    public OnClickHandler(AlbumBaseFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                fragment.openCamera();
                return;
            case 1:
                new SideMenuFragment().show(fragment.requireActivity().getSupportFragmentManager(), "SideMenu");
                return;
            default: {
                boolean readOnly = fragment.getResources().getBoolean(R.bool.readOnly);
                String title = readOnly ? "Syncing photos" : "Backup in progress";
                String text = readOnly
                        ? "This library’s owner made changes to their Dordanor photos. Please keep the app open until syncing is complete."
                        : "The app is backing up your photos to keep them safe and private. Please keep the app open until backup is complete.";
                new PopupFragment(title, R.drawable.main_cloud_freespace, text, "Close").show(fragment.requireActivity().getSupportFragmentManager(), "POPUP");
            }
        }
    }
}
