/*
 * Two orderings: ASC has ordinal 0 and DESC ordinal 1.
 */
package unnamed;

public enum SortOrder {
    ASC,
    DESC;
}
