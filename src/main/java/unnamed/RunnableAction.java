package unnamed;

public final class RunnableAction implements FloatSupplier {
    public final int kind;
    public final Runnable runnable;

    public RunnableAction(Runnable runnable, int i) {
        this.kind = i;
        this.runnable = runnable;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.runnable.run();
                return UnitValue.INSTANCE;
            default:
                this.runnable.run();
                return null;
        }
    }
}
