package unnamed;

import java.util.function.Predicate;

/**
 * A line of a "_quads.txt" plist that marks a favorite photo (its "Heart" key); the file is then
 * read in full.
 */
public final class FavoriteLinePredicate implements Predicate<String> {
    @Override
    public final boolean test(String line) {
        return line.contains("<key>Heart</key>");
    }
}
