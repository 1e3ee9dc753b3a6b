package unnamed;

/**
 * One plan of the benefits screen, built from a loaded product by BenefitScreen.createPlanItem:
 * what the purchase dialog shows and which product it buys.
 */
public final class PlanItem {
    public String productId;
    /** The period label, such as "Yearly" or "One-time Payment". */
    public String title;
    /** The formatted price, such as "$29.99". */
    public String price;
    public double priceAmount;
    /** ISO 8601 period of a subscription, such as "P1Y"; null for a one-time product. */
    public String billingPeriod;
    public int trialDays;
    public int giftId;
    public String offer;
    public PendingProduct product;
}
