// Stand-in for Google Play Billing, which can't be had here: no purchase is ever made.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    /**
     * Never set, so getPurchaseToken always gives null here, unlike a library purchase.
     */
    private String purchaseToken;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
