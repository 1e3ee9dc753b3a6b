package unnamed;

/**
 * Ends an animated AccountView.changeState (kind 0 fade, 1 push in, 2 pop out): the outgoing
 * screen and toolbar are removed and the incoming ones become current.
 */
public final class TransitionEndAction implements Runnable {
    public final AccountView view;
    public final FormLayout screen;
    public final AccountToolbarBinding toolbar;
    public final int kind;

    public TransitionEndAction(AccountView view, FormLayout screen, AccountToolbarBinding toolbar, int kind) {
        this.view = view;
        this.screen = screen;
        this.toolbar = toolbar;
        this.kind = kind;
    }

    @Override
    public final void run() {
        AccountView view = this.view;
        view.removeView(view.currentScreen);
        view.removeView(view.toolbar.getView());
        view.currentScreen = this.screen;
        view.toolbar = this.toolbar;
        view.transitioning = false;
    }
}
