/*
 * Abstract subtype of RangeMover that adds no members of its own.
 */
package unnamed;

public abstract class BaseRangeMover extends RangeMover {
}
