/*
 * Writes a LocaleSet into EditorInfo.hintLocales as a LocaleList, keeping the set's iteration
 * order, with each LocaleItem contributing its locale field. A set equal to LocaleSet.EMPTY sets
 * the field to null rather than to an empty list. INSTANCE holds no state, so all callers can
 * share it.
 */
package unnamed;

import android.os.LocaleList;
import android.view.inputmethod.EditorInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

/**
 * An object for applying [LocaleSet] onto [EditorInfo.getHintLocales] for IME argument.
 */
public final class HintLocaleApplier {
    public final void applyHintLocales(EditorInfo editorInfo, LocaleSet localeSet) {
        if (Intrinsics.areEqual(localeSet, LocaleSet.EMPTY)) {
            editorInfo.hintLocales = null;
        } else {
            Collection locales = new ArrayList<>(CollectionUtils2.capacity(localeSet, 10));
            Iterator iterator = localeSet.iterator();

            while (iterator.hasNext()) {
                LocaleItem item = (LocaleItem) iterator.next();
                locales.add(item.locale);
            }

            Locale[] localeArray = (Locale[]) locales.toArray(new Locale[0]);
            Locale[] localeCopy = Arrays.copyOf(localeArray, localeArray.length);
            editorInfo.hintLocales = new LocaleList(localeCopy);
        }
    }

    public static final HintLocaleApplier INSTANCE = new HintLocaleApplier();
}
