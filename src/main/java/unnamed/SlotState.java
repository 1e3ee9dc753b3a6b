package unnamed;

public final class SlotState {
    public int flags;
    public final SlotOwner owner;
    public int tableIndex;
    public long timestamp;
    public Object value;

    public SlotState(SlotOwner owner) {
        // getClass() throws NullPointerException for a null owner before it is stored.
        owner.getClass();
        this.owner = owner;
    }
}
