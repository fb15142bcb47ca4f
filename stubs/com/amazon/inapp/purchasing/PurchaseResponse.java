// Stand-in for the Amazon In-App Purchasing SDK v1 (com.amazon.inapp.purchasing, not served): the answer to a
// purchase request. A paid purchase carries its receipt; this stand-in never has one.
package com.amazon.inapp.purchasing;

public final class PurchaseResponse {
    public enum PurchaseRequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED }

    private final String userId;
    private final Receipt receipt;
    private final PurchaseRequestStatus status;

    PurchaseResponse(String userId, Receipt receipt, PurchaseRequestStatus status) {
        this.userId = userId;
        this.receipt = receipt;
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    public PurchaseRequestStatus getPurchaseRequestStatus() {
        return status;
    }
}
