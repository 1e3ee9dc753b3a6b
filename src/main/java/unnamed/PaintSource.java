/*
 * Declares PaintSource as a PaintBase subtype with no members of its own.
 */
package unnamed;

public interface PaintSource extends PaintBase {}
