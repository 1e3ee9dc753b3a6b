/*
 * Maps an integer id together with a name to an integer.
 */
package unnamed;

public interface NameResolver {

    public int resolve(int id, String name);
}
