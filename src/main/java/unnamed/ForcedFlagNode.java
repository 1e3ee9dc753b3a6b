package unnamed;

/**
 * A ScrollEvent whose reset does nothing. The flag is passed to the base class.
 */
public final class ForcedFlagNode extends ScrollEvent {
    @Override
    public final void reset() {
    }

    public ForcedFlagNode(boolean flag) {
        super(flag);
    }
}
