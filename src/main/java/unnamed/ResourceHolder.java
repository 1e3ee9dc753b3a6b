/*
 * A marker interface that extends BaseHolder and declares no members of its own.
 */
package unnamed;

public interface ResourceHolder extends BaseHolder {
}
