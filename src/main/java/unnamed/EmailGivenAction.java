package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * A popup's action, by kind. 2: the user gave a mail address in the save prompt, so it is not
 * asked for again before saving ("EmailGivenForSave", read by SharePhotosTask).
 */
public final class EmailGivenAction implements Function0 {
    public final int kind;

    public EmailGivenAction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        PrefsSection prefs = Prefs.get(null);
        prefs.putBoolean("EmailGivenForSave", true);
        prefs.flush();
        return null;
    }
}
