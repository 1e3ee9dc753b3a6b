/*
 * Holds one ConfigTarget, set once at construction.
 */
package unnamed;

public final class ConfigHolder2 {
  public final ConfigTarget target;

  public ConfigHolder2(ConfigTarget target) {
    this.target = target;
  }
}
