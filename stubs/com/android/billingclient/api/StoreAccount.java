// Stand-in for the store on this device (no store app here): the products it offers and the purchases of this device's account.
// A product id that names its price and period (for example "..._yearly_30usd") is offered as such; only a test's own call
// (setPurchase, setOwnedPurchase) records a purchase, so without one every purchase flow ends unpaid.
package com.android.billingclient.api;

import android.content.Context;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class StoreAccount {
    private static final Map<Context, StoreAccount> ACCOUNTS = new WeakHashMap<>();
    private static final Pattern PRICE = Pattern.compile("(\\d+)_?usd");

    private final String packageName;
    private final Map<String, ProductDetails> addedProducts = new HashMap<>();
    private final List<Owned> owned = new ArrayList<>();
    private int orderCount;

    private StoreAccount(String packageName) {
        this.packageName = packageName;
    }

    /** The account of the device the application runs on. */
    public static synchronized StoreAccount get(Context context) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        StoreAccount account = ACCOUNTS.get(application);
        if (account == null) {
            account = new StoreAccount(application.getPackageName());
            ACCOUNTS.put(application, account);
        }
        return account;
    }

    /** Test call: offers a product whose id does not name its price. A null billing period makes it a one-time product. */
    public synchronized void addProduct(String productId, long priceAmountMicros, String currencyCode, String billingPeriod) {
        addedProducts.put(productId, newProduct(productId, priceAmountMicros, currencyCode, billingPeriod));
    }

    /**
     * Test call: the account pays for the product. The next purchase flow for it succeeds with this purchase, and
     * purchase queries list it until it is consumed.
     */
    public synchronized Purchase setPurchase(String productId) {
        return addPurchase(productId, false);
    }

    /**
     * Test call: the account owns the product from an earlier purchase (on another install), already acknowledged: a
     * purchase flow for it ends "already owned", and purchase queries list it.
     */
    public synchronized Purchase setOwnedPurchase(String productId) {
        return addPurchase(productId, true);
    }

    private Purchase addPurchase(String productId, boolean earlier) {
        ProductDetails product = findProduct(productId);
        if (product == null) {
            throw new IllegalArgumentException("The store offers no product " + productId);
        }
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", String.format(Locale.ROOT, "GPA.0000-0000-0000-%05d", ++orderCount));
            json.put("packageName", packageName);
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("quantity", 1);
            json.put("autoRenewing", "subs".equals(product.getProductType()));
            json.put("acknowledged", earlier);
            Owned entry = new Owned(json, product.getProductType());
            entry.delivered = earlier;
            owned.add(entry);
            return entry.purchase();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True while the account holds an unconsumed purchase with this token. */
    public synchronized boolean holds(String purchaseToken) {
        return find(purchaseToken) != null;
    }

    synchronized ProductDetails findProduct(String productId) {
        ProductDetails added = addedProducts.get(productId);
        if (added != null) {
            return added;
        }
        Matcher price = PRICE.matcher(productId.toLowerCase(Locale.ROOT));
        if (!price.find()) {
            return null;
        }
        String id = productId.toLowerCase(Locale.ROOT);
        String period = id.contains("weekly") ? "P1W" : id.contains("monthly") ? "P1M" : id.contains("yearly") ? "P1Y" : null;
        return newProduct(productId, Long.parseLong(price.group(1)) * 1000000L, "USD", period);
    }

    synchronized List<Purchase> purchases(String productType) {
        List<Purchase> list = new ArrayList<>();
        for (Owned entry : owned) {
            if (entry.productType.equals(productType)) {
                list.add(entry.purchase());
            }
        }
        return list;
    }

    /** The paid purchase of the product that no purchase flow has handed out yet, or null. */
    synchronized Purchase takePaidPurchase(String productId) {
        for (Owned entry : owned) {
            if (!entry.delivered && entry.json.optString("productId").equals(productId)) {
                entry.delivered = true;
                return entry.purchase();
            }
        }
        return null;
    }

    synchronized boolean owns(String productId) {
        for (Owned entry : owned) {
            if (entry.json.optString("productId").equals(productId)) {
                return true;
            }
        }
        return false;
    }

    synchronized boolean acknowledge(String purchaseToken) {
        Owned entry = find(purchaseToken);
        if (entry == null) {
            return false;
        }
        try {
            entry.json.put("acknowledged", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    synchronized boolean consume(String purchaseToken) {
        return owned.remove(find(purchaseToken));
    }

    private Owned find(String purchaseToken) {
        for (Owned entry : owned) {
            if (entry.json.optString("purchaseToken").equals(purchaseToken)) {
                return entry;
            }
        }
        return null;
    }

    private static ProductDetails newProduct(String productId, long micros, String currencyCode, String billingPeriod) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance(currencyCode));
        String formattedPrice = format.format(micros / 1000000.0);
        if (billingPeriod == null) {
            return new ProductDetails(productId, "inapp", productId,
                    new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice, micros, currencyCode), null);
        }
        ProductDetails.PricingPhase phase = new ProductDetails.PricingPhase(formattedPrice, micros, currencyCode, billingPeriod, 0, 1);
        ProductDetails.SubscriptionOfferDetails offer = new ProductDetails.SubscriptionOfferDetails("offer:" + productId,
                new ProductDetails.PricingPhases(Collections.singletonList(phase)), new ArrayList<String>());
        return new ProductDetails(productId, "subs", productId, null, Collections.singletonList(offer));
    }

    private static final class Owned {
        final JSONObject json;
        final String productType;
        boolean delivered;

        Owned(JSONObject json, String productType) {
            this.json = json;
            this.productType = productType;
        }

        Purchase purchase() {
            try {
                return new Purchase(json.toString(), "");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
