package unnamed;

/**
 * Where a FormLayout puts its content when it is shorter than the screen ("CenterVertically").
 */
public enum VerticalAlign {
    ALIGN_TO_TOP,
    ALIGN_TO_CENTER
}
