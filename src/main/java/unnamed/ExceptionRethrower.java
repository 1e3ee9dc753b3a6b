/*
 * A SettableFutureBase whose setException override never returns normally.
 */
package unnamed;

public final class ExceptionRethrower extends SettableFutureBase {
    @Override
    public final boolean setException(Throwable th) {
        throw null;
    }
}
