package unnamed;

/**
 * The UI steps of RunnableTask2 mode 1 (a phone code was requested): kind 0 opens the code screen,
 * kind 1 hides the loading dialog.
 */
public final class AccountUiTask implements Runnable {
    public final RunnableTask2 task;
    public final int kind;

    public AccountUiTask(RunnableTask2 task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public final void run() {
        AccountView view = (AccountView) this.task.third;
        if (this.kind == 0) {
            view.changeState(ScreenState.GIVE_OTP, ScreenTransition.FADE);
        } else {
            view.hideDialogsIfNeeded();
        }
    }
}
