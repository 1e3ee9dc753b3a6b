/*
 * Receives callbacks for the item at a position when it is removed, scaled by a factor or
 * selected.
 */
package unnamed;

public interface ItemChangeListener {
    public void onItemRemoved(int position);

    public void onItemScaled(int position, float scale);

    public void onItemSelected(int position);
}
