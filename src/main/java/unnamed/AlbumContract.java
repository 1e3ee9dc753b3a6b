package unnamed;

/**
 * The album screen that holds a top card: shows the current card again (e.g. after one closed).
 */
public interface AlbumContract {
    void showTopCard();
}
