/*
 * Declares two interface constants whose initializers run when the interface is first initialized:
 * a flag value that is always 0, and a flag set to true after three billing broadcast action
 * strings are paired with their enum values and registered.
 */
package unnamed;

public interface BillingActions {
    int initialFlags = computeInitialFlags();
    boolean registered = registerBillingActions();

    static int computeInitialFlags() {
        return 0;
    }

    static boolean registerBillingActions() {
        // The array alternates key and value, so even slots hold the action strings and odd slots
        // the matching enum constants; the 3 passed to ActionMaps.create below equals that pair
        // count.
        Object[] entries = new Object[6];
        entries[0] = "com.android.vending.billing.PURCHASES_UPDATED";
        BillingBroadcastAction purchasesUpdated = BillingBroadcastAction.PURCHASES_UPDATED_ACTION;
        entries[1] = purchasesUpdated;
        entries[2] = "com.android.vending.billing.LOCAL_BROADCAST_PURCHASES_UPDATED";
        BillingBroadcastAction localPurchasesUpdated = BillingBroadcastAction.LOCAL_PURCHASES_UPDATED_ACTION;
        entries[3] = localPurchasesUpdated;
        entries[4] = "com.android.vending.billing.ALTERNATIVE_BILLING";
        BillingBroadcastAction alternativeBilling = BillingBroadcastAction.ALTERNATIVE_BILLING_ACTION;
        entries[5] = alternativeBilling;

        EntryChecks.checkEntry("com.android.vending.billing.PURCHASES_UPDATED", purchasesUpdated);
        EntryChecks.checkEntry("com.android.vending.billing.LOCAL_BROADCAST_PURCHASES_UPDATED", localPurchasesUpdated);
        EntryChecks.checkEntry("com.android.vending.billing.ALTERNATIVE_BILLING", alternativeBilling);

        ActionMaps.create(3, entries, null);
        return true;
    }
}
