/*
 * Holds state shared by the album-details screens of one activity: the metadata dictionary, the
 * album folder, a place search query, keyboard visibility and the current screen state, the last
 * two as LiveData that fragments observe. Calling setState is how screens move between each other.
 */
package com.dordanor.Details;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dd.plist.NSDictionary;

import java.io.File;

import unnamed.DatePickerFragment;
import unnamed.PlaceSearchFragment;

public class AlbumDetailsViewModel extends ViewModel {
    private NSDictionary mMetadata;
    private final MutableLiveData<states> mState = new MutableLiveData<>(states.MAIN);
    private File mAlbumFile;
    private final MutableLiveData<Boolean> mIsKeyboardShown = new MutableLiveData<>(false);
    private String mPlaceToFind;

    /**
     * Each state names the fragment class that presents it; SAVE carries a null class.
     */
    public enum states {
        MAIN(AlbumDetailsFragment.class),
        DATE(DatePickerFragment.class),
        PLACE(PlaceSearchFragment.class),
        SAVE(null);

        public final Class<? extends Fragment> mClass;

        states(Class<? extends Fragment> cls) {
            mClass = cls;
        }
    }

    public File getAlbumFile() {
        return mAlbumFile;
    }

    public LiveData<Boolean> getIsKeyboardShown() {
        return mIsKeyboardShown;
    }

    public  NSDictionary getMetadata() {
        return mMetadata;
    }

    public String getPlaceToFind() {
        return mPlaceToFind;
    }

    public LiveData<states> getState() {
        return mState;
    }

    public void setAlbumPath(File albumPath) {
        mAlbumFile = albumPath;
    }

    /**
     * Publishes only when the value differs from the current one, so observers are not notified
     * twice for the same state; the starting value is false.
     */
    public void setIsKeyboardShown(Boolean isKeyboardShown) {
        if (mIsKeyboardShown.getValue() != null && mIsKeyboardShown.getValue() != isKeyboardShown) {
            mIsKeyboardShown.setValue(isKeyboardShown);

        }
    }
    public void setMetadata(NSDictionary metadata) {
        mMetadata = metadata;
    }

    public void setPlaceToFind(String place) {
        mPlaceToFind = place;
    }

    /**
     * Uses setValue, so it must be called on the main thread, and active observers receive the new
     * state immediately.
     */
    public void setState(states state) {
        mState.setValue(state);
    }
}
