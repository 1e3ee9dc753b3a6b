/*
 * Resolves nothing: resolve returns null for every request and flag value.
 */
package unnamed;

public final class NullResolver implements Resolver {

    @Override
    public final Resolution resolve(Request request, int flags) {
        return null;
    }
}
