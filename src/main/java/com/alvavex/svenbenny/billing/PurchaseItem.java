package com.alvavex.svenbenny.billing;

import android.text.TextUtils;

/**
 * Data structure that identifies a purchase item
 */
public class PurchaseItem {

    public String title;
    public String sku;
    public String price;
    public String description;
    /** Price in millionths of the currency unit, as the store gives it. */
    public String priceAmountMicros;
    /** ISO 4217 currency code of the price. */
    public String priceCurrencyCode;
    /**
     * -1 means unknown, 0 means inapp and 1 means subs, matching parseType.
     */
    public int type;

    public PurchaseItem() {
        this.sku = null;
        this.price = null;
        // Without a sku the type stays unknown, -1.
        this.type = -1;
    }

    public PurchaseItem(String sku) {
        this.sku = sku;
        this.price = null;
        // A bare sku defaults to inapp, 0.
        this.type = 0;
    }

    public PurchaseItem(String sku, int type) {
        this.sku = sku;
        this.price = null;
        this.type = type;
    }

    public PurchaseItem(String sku, int type, String price) {
        this.sku = sku;
        this.price = price;
        this.type = type;
    }

    @Override
    public String toString() {
        return PurchaseItem.class.getSimpleName() + ": " +
                "sku: " + sku + " price: " + price + " type: " + type;
    }

    /**
     * Converts skuDetailsType to a type value
     * @param skuDetailsType string that identifies the product type
     * @return 0 for "inapp" or 1 for "subs" when it identifies the
     *         passed string correctly, otherwise -1
     */
    public static int parseType(String skuDetailsType) {
        // null, empty or unrecognised strings give -1. Matching ignores case, so "SUBS" gives 1.
        int type = -1;
        if (!TextUtils.isEmpty(skuDetailsType)) {
            if (skuDetailsType.equalsIgnoreCase("inapp"))
                type = 0;
            else if (skuDetailsType.equalsIgnoreCase("subs"))
                type = 1;
        }
        return type;
    }
}
