package unnamed;

/**
 * The premium features that AccountView.isFeatureLocked decides on.
 */
public enum Feature {
    SHARE,
    SHARE_LINK,
    SAVE,
    SAVE_FULL_RES,
    ADD_ALBUM,
    VIEW_ALBUM,
    COLORIZE
}
