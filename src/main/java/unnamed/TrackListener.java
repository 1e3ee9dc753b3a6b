/*
 * Forwards item-removed and item-selected callbacks, with the index unchanged, to the owning
 * AppRadioButton through its static accessors. The constructor passes 9 and the owner to
 * TaggedHolder.
 */
package unnamed;

public class TrackListener extends TaggedHolder {
    public final AppRadioButton owner;

    public TrackListener(AppRadioButton owner) {
        super(9, owner);
        this.owner = owner;
    }

    @Override
    public void onItemRemoved(int index) {
        AppRadioButton.access$1101(this.owner, index);
    }

    @Override
    public void onItemSelected(int index) {
        AppRadioButton.access$1001(this.owner, index);
    }
}
