/*
 * Updates a BaseAlbumFragment when broadcasts arrive, with the work picked by an action code fixed
 * at construction. The work can refresh or reload the album view, insert, remove or replace
 * photos, reload the album, or post a refresh. The item branches read "extractedPath" and
 * "extractedIndex" from the extras. They trust the index only when the photo there has the
 * expected shot path, and otherwise search photos by path. After each change to photos the adapter
 * receives the whole list again through setItems, and failures inside the try blocks are logged,
 * not thrown.
 */
package unnamed;


import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Handler;
import android.util.Log;

import com.dordanor.Album.AlbumView;

import java.io.File;
import java.util.ArrayList;

public final class AlbumReceiver extends BroadcastReceiver {

    /**
     * Selects the handler in onReceive: 0 through 6 each have a branch, and any other value falls
     * to the default branch.
     */
    public final int action;
    public BaseAlbumFragment fragment;

    public AlbumReceiver(BaseAlbumFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    /**
     * The fragment stays null here, so the default branch posts nothing until a fragment is
     * assigned.
     */
    public AlbumReceiver() {
        this.action = 7;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Shared scan counter: case 3 walks photos with it, and case 4 walks the loaded quads list
        // with it.
        int index = 0;
        switch (this.action) {
            case 0: {
                AlbumView view = this.fragment.albumView;
                // Only this branch checks albumView for null; case 1 relies on its try block
                // instead.
                if (view != null) {
                    view.refresh();
                }
                return;
            }
            case 1: {
                Log.d("BaseAlbumFragment", "onReceive: mReloadGridReceiver");
                try {
                    // A null view or any failure in reloadData is logged and dropped.
                    this.fragment.albumView.getGridView().reloadData();
                    return;
                } catch (Exception e) {
                    Log.e("BaseAlbumFragment", "onReceive: mReloadGridReceiver: ", e);
                    return;
                }
            }
            case 2: {
                BaseAlbumFragment fragment = this.fragment;
                Log.d("BaseAlbumFragment", "onReceive: itemAddedReceiver");
                BaseBundle extras = intent.getExtras();
                String extractedPath = extras.getString("extractedPath", "");
                int extractedIndex = extras.getInt("extractedIndex", -1);
                // A missing or negative index means append: with 5 photos, -1 becomes 5.
                if (extractedIndex < 0) {
                    extractedIndex = fragment.photos.size();
                }
                ArrayList list = new ArrayList(1);
                String quadsPath = QuadRecord.quadsPathOf(extractedPath);
                // A missing quads path or a failed read only logs a warning; the insert below
                // still runs with whatever the list holds.
                if (quadsPath == null
                        || !QuadRecord.readQuads(new File(quadsPath), list)) {
                    Log.w("BaseAlbumFragment", "Unable to load quad file from " + extractedPath);
                }
                try {
                    // An index beyond the list size throws IndexOutOfBoundsException, which the
                    // catch below logs.
                    fragment.photos.addAll(extractedIndex, list);
                    fragment.adapter.setItems(fragment.photos);
                    // The grid is reloaded only when the sender sets this extra to true.
                    if (extras.getBoolean("com.dordanor.baseAlbumController.reloadGrid", false)) {
                        fragment.albumView.getGridView().reloadData();
                    }
                    return;
                } catch (Exception e) {
                    Log.e("BaseAlbumFragment", "onReceive: mItemAddedReceiver: ", e);
                    return;
                }
            }
            case 3: {
                BaseAlbumFragment fragment = this.fragment;
                Log.d("BaseAlbumFragment", "onReceive: mItemRemovedReceiver");
                BaseBundle extras = intent.getExtras();
                String extractedPath = extras.getString("extractedPath", "");
                int extractedIndex = extras.getInt("extractedIndex", -1);
                try {
                    // Fast path: the index is trusted only when the photo there has the same shot
                    // path. For example, index 2 whose photo matches is removed directly, while a
                    // mismatch logs and falls through to the full scan.
                    if (extractedIndex >= 0 && extractedIndex < fragment.photos.size()) {
                        if (((QuadRecord) fragment.photos.get(extractedIndex)).getShotPath().equals(extractedPath)) {
                            fragment.photos.remove(extractedIndex);
                            fragment.adapter.setItems(fragment.photos);
                            return;
                        }
                        Log.d("BaseAlbumFragment", "onItemRemovedReceiver: Received quad's index doesn't match extracted path");
                    }
                    // Linear scan for the first photo with the given shot path; index ends as -1
                    // when none matches.
                    while (true) {
                        if (index >= fragment.photos.size()) {
                            index = -1;
                            break;
                        } else if (((QuadRecord) fragment.photos.get(index)).getShotPath().equals(extractedPath)) {
                            break;
                        } else {
                            index++;
                        }
                    }
                    if (index == -1) {
                        // With no matching photo, the list is left as it is.
                        Log.i("BaseAlbumFragment", "onItemRemovedReceiver: Can't find the removed photo");
                        return;
                    }
                    fragment.photos.remove(index);
                    fragment.adapter.setItems(fragment.photos);
                    return;
                } catch (Exception e) {
                    Log.e("BaseAlbumFragment", "onItemRemovedReceiver: mItemRemovedReceiver: ", e);
                    return;
                }
            }
            case 4: {
                BaseAlbumFragment fragment = this.fragment;
                Log.d("BaseAlbumFragment", "onReceive: mReloadQuad");
                BaseBundle extras = intent.getExtras();
                String oldExtractedPath = extras.getString("oldExtractedPath", "");
                String newExtractedPath = extras.getString("newExtractedPath", "");
                int extractedIndex = extras.getInt("extractedIndex", -1);
                try {
                    // Leaving this block sends control to the full scan below, both when the index
                    // misses and when the quads file has no record with the new path.
                    lookupByIndex:
                    {
                        if (extractedIndex >= 0 && extractedIndex < fragment.photos.size()) {
                            QuadRecord photo = (QuadRecord) fragment.photos.get(extractedIndex);
                            if (photo.getShotPath().equals(oldExtractedPath)) {
                                ArrayList list = new ArrayList();
                                // The photo's quads file is read and searched for the record whose
                                // shot path equals the new path; that record replaces the photo at
                                // the same position.
                                QuadRecord.readQuads(photo.getQuadsFile(), list);
                                int size = list.size();
                                int position = 0;
                                QuadRecord quad;
                                do {
                                    if (position >= size) {
                                        break lookupByIndex;
                                    }
                                    Object item = list.get(position);
                                    position++;
                                    quad = (QuadRecord) item;
                                } while (!quad.getShotPath().equals(newExtractedPath));
                                fragment.photos.set(extractedIndex, quad);
                                fragment.adapter.setItems(fragment.photos);
                                return;
                            }
                            Log.d("BaseAlbumFragment", "mReloadQuad: Received quad's index doesn't match extracted path");
                        }
                    }
                    QuadRecord photo = null;
                    int photoIndex = 0;
                    while (true) {
                        // The fallback finds the first photo with the old path, then searches its
                        // quads file the same way using the shared index.
                        if (photoIndex >= fragment.photos.size()) {
                            photoIndex = -1;
                            break;
                        }
                        photo = (QuadRecord) fragment.photos.get(photoIndex);
                        if (photo.getShotPath().equals(oldExtractedPath)) {
                            break;
                        }
                        photoIndex++;
                    }
                    if (photoIndex == -1) {
                        Log.i("BaseAlbumFragment", "mExtractedNameChanged: Can't find the changed photo");
                        return;
                    }
                    ArrayList list = new ArrayList();
                    QuadRecord.readQuads(photo.getQuadsFile(), list);
                    int size = list.size();
                    QuadRecord quad;
                    do {
                        // If no record has the new path, the photo is left unchanged.
                        if (index >= size) {
                            return;
                        }
                        Object item = list.get(index);
                        index++;
                        quad = (QuadRecord) item;
                    } while (!quad.getShotPath().equals(newExtractedPath));
                    fragment.photos.set(photoIndex, quad);
                    fragment.adapter.setItems(fragment.photos);
                    return;
                } catch (Exception e) {
                    Log.e("BaseAlbumFragment", "onReceive: mReloadQuad: ", e);
                    return;
                }
            }
            case 5: {
                BaseAlbumFragment fragment = this.fragment;
                // A mismatched album name only warns and keeps this receiver registered for a
                // later intent.
                if (!fragment.albumFile.getName().equals(intent.getStringExtra("com.dordanor.albumName"))) {
                    Log.w("BaseAlbumFragment", "Wrong album name detected in refresh intent");
                } else {
                    fragment.loadAlbum();
                    RunnableAction refresh = new RunnableAction(17, this);
                    // The refresh action runs now if the fragment is resumed; otherwise it is
                    // handed to a PendingResumeObserver on the view lifecycle.
                    if (fragment.isResumed()) {
                        refresh.run();
                    } else {
                        fragment.getViewLifecycleOwner().getLifecycle().addObserver(new PendingResumeObserver(refresh, fragment));
                    }
                    if (AccountView.isFeatureLocked(Feature.ADD_ALBUM)) {
                        // new Handler() binds to the calling thread's Looper, so this second
                        // refresh runs on that thread 2500 ms later.
                        new Handler().postDelayed(new RefreshTask(fragment, 1), 2500L);
                    }
                    // Unregistering after a matching refresh means LocalBroadcastManager delivers
                    // no further broadcasts to this receiver.
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                }
                return;
            }
            case 6: {
                Log.d("BaseAlbumFragment", "Refreshing album content");
                this.fragment.loadAlbum();
                return;
            }
            default: {
                BaseAlbumFragment fragment = this.fragment;
                if (fragment != null) {
                    // The refresh is posted to the fragment's handler rather than run inside
                    // onReceive.
                    fragment.handler.post(new RefreshTask(fragment, 0));
                    return;
                }
            }
        }
    }
}
