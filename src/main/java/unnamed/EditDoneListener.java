package unnamed;

/** Told when the quad editor finished an edit; saved is false for a cancelled one. */
public interface EditDoneListener {
    void onEditDone(boolean saved);
}
