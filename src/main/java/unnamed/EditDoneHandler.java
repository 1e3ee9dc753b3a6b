package unnamed;

/** The host of the quad editor, which closes it (saving the quads when save is set). */
public interface EditDoneHandler extends EditDoneListener {
    void dismissEditor(boolean save);
}
