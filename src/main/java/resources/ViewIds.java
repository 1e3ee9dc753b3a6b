/*
 * Gives the live portrait screen's view ids short constant names: each field is the matching R.id
 * value, and the private constructor keeps the class from being instantiated.
 */
package resources;

import com.dordanor.colorize.R;

/**
 * The view ids of the live portrait screen (activity_live_portrait, item_face) under the names it
 * uses.
 */
public final class ViewIds {
    /**
     * Names drop the underscores of the resource ids, for example crop_layout becomes cropLayout,
     * so callers can write ViewIds.cropLayout where they would write R.id.crop_layout.
     */
    public static final int cropLayout = R.id.crop_layout;
    public static final int facesContainer = R.id.faces_container;
    public static final int actionLayout = R.id.action_layout;
    public static final int videoView = R.id.video_view;
    public static final int toolbarTitle = R.id.toolbar_title;
    public static final int previewImage = R.id.preview_image;
    public static final int loadingImage = R.id.loading_image;
    public static final int instructionsText = R.id.instructions_text;
    public static final int bottomPanel = R.id.bottom_panel;
    public static final int saveButton = R.id.save_button;
    public static final int shareButton = R.id.share_button;
    public static final int animatingText = R.id.animating_text;
    public static final int holdOnText = R.id.hold_on_text;
    public static final int facesList = R.id.faces_list;
    public static final int closeButton = R.id.close_button;
    public static final int detectionProgress = R.id.detection_progress;
    public static final int faceImage = R.id.face_image;
    public static final int faceBadge = R.id.face_badge;

    private ViewIds() {
    }
}
