/*
 * Runs work for an ItemValue in two hops: type 0 hands a new type 1 task to the shared executor,
 * and any other type calls update on the item unless it has been disposed.
 */
package unnamed;

public final class BackgroundTask5
implements Runnable {

    public final int type;
    public final ItemValue target;

    public BackgroundTask5(ItemValue itemValue, int type) {
        this.type = type;
        this.target = itemValue;
    }

    public final void run() {
        switch (this.type) {
            default: {
                ItemValue itemValue = this.target;
                if (itemValue.disposed) return;
                itemValue.update();
                return;
            }
            case 0: 
        }
        // Only type 0 reaches this point, because its case falls out of the switch.
        TaskExecutors.executor().execute(new BackgroundTask5(this.target, 1));
    }
}
