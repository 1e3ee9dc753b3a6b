/*
 * Plain holder for views of the multi-photo details screen; each field stays null until assigned.
 */
package unnamed;

import android.view.View;

/**
 * Views of activity_multi_photo_details.
 */
public final class ActivityMultiPhotoDetailsBinding {
    public View root;
    public View doneBtn;
    public View inputText;
    public View photosList;
    public View secondPart;
    public View separator;
    public View textDate;
    public View textLocation;
}
