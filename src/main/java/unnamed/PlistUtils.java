package unnamed;

import com.dd.plist.NSArray;
import com.dd.plist.NSObject;

/**
 * Plist helpers that dd-plist's NSArray lacks.
 */
public final class PlistUtils {
    /**
     * A copy of array with value inserted at index (0..count).
     */
    public static NSArray insertAt(NSArray array, int index, Object value) {
        NSObject[] items = array.getArray();
        NSArray result = new NSArray(items.length + 1);
        for (int i = 0, j = 0; i <= items.length; i++) {
            if (i == index) {
                result.setValue(i, value);
            } else {
                result.setValue(i, items[j++]);
            }
        }
        return result;
    }
}
