/*
 * Three image format constants with no fields or behavior of their own.
 */
package unnamed;

public enum ImageFormat {
    UNKNOWN(),
    DEFAULT(),
    YUV(),
}
