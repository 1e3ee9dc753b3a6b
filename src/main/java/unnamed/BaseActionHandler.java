package unnamed;

/**
 * A form's action listener that also receives the form that sent the action. A plain onAction
 * call passes no form.
 */
public abstract class BaseActionHandler implements AfterDismissCallback {
    @Override
    public void onAction(String action) {
        handleAction(null, action);
    }

    public abstract void handleAction(FormLayout formLayout, String action);
}
