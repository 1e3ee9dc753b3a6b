/*
 * Stores a names array and a count passed to the constructor.
 */
package unnamed;

public final class TagSet {

  public final String[] names;

  public final int count;

  public TagSet(AdapterHolder component, String[] names, int count) {
    this.names = names;
    this.count = count;
  }
}
