package unnamed;

/**
 * What a share screen action does with the photos.
 */
public enum ShareActionType {
    SAVE
}
