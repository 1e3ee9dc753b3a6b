package unnamed;

/**
 * Rule that looks up the context's view state in the input's rule table.
 */
public final class DefaultRule extends RuleBase {

    /**
     * Constructor; passes its values on to the base rule.
     */
    public DefaultRule(int id, int count, int total) {
        super(id, count, total);
    }

    /**
     * Shared instance created with (0, 1, 1).
     */
    public static final DefaultRule DEFAULT = new DefaultRule(0, 1, 1);

    /**
     * Looks up the view state in the rule table, if the input has one.
     */
    @Override
    public final void process(RuleContext context, RuleLog log, RuleState state, RuleInput input, RuleOutput output) {
        // Retrieve the view state from the rule context
        ViewState viewState = (ViewState) context.valueAt(0);

        // Retrieve the rule table from the input
        RuleTable table = (RuleTable) input.table;
        // An input without a table skips the lookup. The context's first value must still be a
        // ViewState, since the cast above runs first.
        if (table != null) {
            RuleValue value = (RuleValue) table.lookup(viewState);
        }
    }
}
