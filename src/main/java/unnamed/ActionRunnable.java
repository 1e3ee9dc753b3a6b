package unnamed;

/**
 * A posted result, picked by kind: 1 the quad editor finished an edit (flag: saved) and tells its
 * listener; 2 the original shot's files were checked (flag: they are here) and the quad editor
 * opens.
 */
public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean flag;

    public ActionRunnable(int kind, Object target, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                QuadEditorView editor = (QuadEditorView) target;
                if (editor.editDoneListener != null) {
                    editor.editDoneListener.onEditDone(flag);
                }
                return;
            }
            default:
                ((SinglePhotoTask) target).activity.showQuadEditor(flag);
                return;
        }
    }
}
