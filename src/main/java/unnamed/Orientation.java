package unnamed;

public enum Orientation {
    /**
     * Represents vertical direction.
     */
    Vertical,

    /**
     * Represents horizontal direction.
     */
    Horizontal,

    /**
     * Represents both directions.
     */
    Both
}
