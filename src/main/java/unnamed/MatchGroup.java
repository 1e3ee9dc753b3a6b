/*
 * Holds a matched string and its TextRange in final fields and compares by value: two groups are
 * equal when both fields are equal, and the hash is 31 * value hash + range hash. A null field
 * makes equals and hashCode throw.
 */
package unnamed;

public final class MatchGroup {
  public final String value;
  public final TextRange range;

  public MatchGroup(String value, TextRange range) {
    this.value = value;
    this.range = range;
  }

  public final boolean equals(Object other) {
    if (this != other) {
        if (other instanceof MatchGroup) {
            MatchGroup matchGroup = (MatchGroup) other;
            return this.value.equals(matchGroup.value) && this.range.equals(matchGroup.range);
        }
        return false;
    }
    return true;
  }

  public final int hashCode() {
    int hashCode = this.value.hashCode();
    return this.range.hashCode() + (hashCode * 31);
  }

  public final String toString() {
    return "MatchGroup(value=" + this.value + ", range=" + this.range + ')';
  }
}
