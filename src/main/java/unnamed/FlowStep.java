package unnamed;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.dordanor.share.ShareSelectionToDordanorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Steps of the app's flows, by kind: 7 "Copy to Dordanor" of the action grid opens the copy screen
 * with the selected photos, ticked; 17 the onboarding's bundle login: a successful login finishes the
 * onboarding.
 */
public final class FlowStep implements ItemsCallback, BundleLoginListener {
    public final int kind;
    public final Object target;

    public FlowStep(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onLoginSuccess() {
        switch (kind) {
            default:
                ((OnboardingFragment) target).finishOnboarding();
        }
    }

    @Override
    public final void onLoginFailure() {
    }

    @Override
    public final void onCancelled() {
    }

    @Override
    public final void onItemsReady(List items) {
        switch (kind) {
            default: {
                FragmentActivity activity = (FragmentActivity) target;
                ArrayList<String> paths = new ArrayList<>(items.size());
                File album = null;
                for (Object item : items) {
                    QuadRecord photo = (QuadRecord) item;
                    paths.add(photo.getShotPath());
                    album = photo.imageFile.getParentFile();
                }
                Intent intent = new Intent(activity, ShareSelectionToDordanorActivity.class);
                intent.putExtra(BaseShareSelectionActivity.FILE_LIST_HOLDER, new FileListHolder(0, 0, false, paths));
                // Listed ticked: the copy screen's Done copies them at once.
                intent.putStringArrayListExtra(BaseShareSelectionActivity.FILE_LIST_HOLDER_SELECTED_LIST, paths);
                intent.putExtra(BaseShareSelectionActivity.FILE_LIST_HOLDER_ALBUM_FILE, album);
                activity.startActivity(intent);
            }
        }
    }
}
