/*
 * Only passes its host to AdapterBase and declares AdapterContract.
 */
package unnamed;

public final class ConnectedAdapter extends AdapterBase implements AdapterContract{

    public ConnectedAdapter(AdapterHost adapterHost) {
        super(adapterHost);
    }
}
