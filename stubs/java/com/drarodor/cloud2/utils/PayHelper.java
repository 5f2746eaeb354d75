package com.drarodor.cloud2.utils;

import android.content.Context;

/**
 * Stand-in for the hospital group's pay platform (a payment service, not rebuilt here). It keeps
 * the last request a run can read, and answers that the order is unpaid, so the caller's onPay
 * goes on to pay; only a test's own setPaid(true) says otherwise, and then nothing is to pay.
 */
public class PayHelper {
    private static boolean paid;
    private static String lastRequest;

    private final String orderId;
    private final String hosId;
    private final PayCallback callback;

    public interface PayCallback {
        void onPay();
    }

    public PayHelper(Context context, String orderId, String hosId, PayCallback callback) {
        this.orderId = orderId;
        this.hosId = hosId;
        this.callback = callback;
    }

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /**
     * The last request: pay type, order id, hospital and query, one line.
     */
    public static String getLastRequest() {
        return lastRequest;
    }

    public void startPay(String payType, String query) {
        lastRequest = payType + " " + orderId + " " + hosId + " " + query;
        if (!paid) {
            callback.onPay();
        }
    }
}
