/*
 * Reports that the item at a position was toggled to the given checked state.
 */
package unnamed;

public interface StateCallback {
    public void onToggled(int position, boolean checked);
}
