/*
 * Sorts items without flag 4 before those with it, then by ascending timestamp, then by
 * sequenceNumber. For example, equal timestamps with sequence numbers 2 and 3 compare as -1.
 */
package unnamed;

public final class OrderedItem extends BaseItem implements Comparable {
    // Breaks ties between items with the same timestamp
    public long sequenceNumber;

    public OrderedItem(int i) {
        super(i);
    }

    @Override
    public final int compareTo(Object o) {
        OrderedItem other = (OrderedItem) o;
        if(hasFlag(4) != other.hasFlag(4)){
            return hasFlag(4) ? 1 : -1;
        }
        long x;
        if((x = this.timestamp - other.timestamp) == 0){
            if((x = this.sequenceNumber - other.sequenceNumber) == 0){
                return 0;
            }
        }
        return x > 0 ? 1 : -1;
    }
}
