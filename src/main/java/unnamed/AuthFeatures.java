/*
 * Holds three named ApiFeature constants numbered 1 to 3, plus a composable Icon function that
 * draws the given icon lambda through IconLayout.Content inside a restart group.
 */
package unnamed;

public abstract class AuthFeatures {
    public static final ApiFeature ACCOUNT_CAPABILITY_API;
    public static final ApiFeature GOOGLE_AUTH_SERVICE_ACCOUNTS;
    public static final ApiFeature GOOGLE_AUTH_SERVICE_TOKEN;

    static {
        ACCOUNT_CAPABILITY_API = new ApiFeature("account_capability_api", 1L);
        GOOGLE_AUTH_SERVICE_ACCOUNTS = new ApiFeature("google_auth_service_accounts", 2L);
        GOOGLE_AUTH_SERVICE_TOKEN = new ApiFeature("google_auth_service_token", 3L);
    }

    public static final void Icon(ComposableLambdaImpl icon, Composer composer, int i) {
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.startRestartGroup(336063542);
        // Content is emitted unless the low two bits of i equal 2 and the composer is skipping;
        // for example, i = 2 while skipping jumps to the end of the group.
        if ((i & 3) != 2 || !composerImpl.getSkipping()) {
            IconLayout.Content(ModifierSource.INSTANCE.create(null), icon, composerImpl, 56);
        } else {
            composerImpl.skipToGroupEnd();
        }
        ViewState scope = composerImpl.endRestartGroup();
        if (scope != null) {
            // The scope's listener becomes a ComposableLambdaWrapper built from the same icon and
            // i; a null scope leaves nothing to attach it to.
            scope.listener = new ComposableLambdaWrapper(icon, i, 4);
        }
    }
}
