/*
 * Function reference for a key event check: invoke takes a ComposeKeyEvent and returns, as a
 * Boolean, whether Ctrl was held according to its underlying Android KeyEvent. computeReflected
 * returns the reference itself.
 */
package unnamed;

public final class CtrlPressedReference extends FunctionRef implements Function1 {
    public static final int flags;

    static {
        flags = 0;
        new CtrlPressedReference(ReferenceBase.NO_RECEIVER, KeyEventExtensions.class, "", "isCtrlPressed-ZmokQxo(Landroid/view/KeyEvent;)Z", 1);
    }

    @Override
    public final ReflectCallable computeReflected() {
        Reflection.factory.getClass();
        return this;
    }

    @Override
    public final Object invoke(Object keyEvent) {
        return Boolean.valueOf(((ComposeKeyEvent) keyEvent).nativeKeyEvent.isCtrlPressed());
    }

    public CtrlPressedReference(Object receiver, Class owner, String name, String signature, int referenceFlags) {
        super(receiver, owner, name, signature, referenceFlags);
    }
}
