package unnamed;

import androidx.fragment.app.FragmentActivity;

import com.dordanor.colorize.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Callbacks of the e-mail and rate-us prompts, moved from the merged MultiTaskRunner (12, 13) and
 * DefaultProvider (28, 29), whose other kinds are other screens' and libraries': 12 the support
 * chat's prompt sends the user on to the chat, 13 the side menu's sign-up thanks the user, 28 the
 * chat prompt was closed, 29 "Chat with us" after a low rating opens the chat.
 */
public final class MailPromptCallback implements Function0 {
    public final int taskId;
    public final Object payload;

    public MailPromptCallback(int taskId, Object content) {
        this.taskId = taskId;
        this.payload = content;
    }

    @Override
    public final Object invoke() {
        switch (this.taskId) {
                case 12:
                    ((SupportMailAction) this.payload).run();
                    return Unit.INSTANCE;
                case 13: {
                    FragmentActivity activity = (BaseActivity) this.payload;
                    PopupFragment fragment = new PopupFragment(R.drawable.main_email, "Great!",
                            "We\u2019ll email you special updates (only when it matters).", null, "Close", null, null);
                    fragment.showInManager(activity.getSupportFragmentManager());
                    return Unit.INSTANCE;
                }
            case 28:
                EventLogger.logEvent("CHAT_POPUP_DISMISS");
                return Unit.INSTANCE;
            // Covers kind 29 and any kind above 28 or below 0.
            default:
                EventLogger.logEvent("RATE_US_CHAT");
                PromptUtils.loginIntercomUser();
                return Unit.INSTANCE;
        }
    }
}
