/*
 * Two static starters open the payment page for a result, each putting its own set of string
 * extras on the intent. The caller's requestCode comes back with the page's result in the caller's
 * onActivityResult.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.Activity;
import android.content.Intent;

import com.drarodor.cloud2.activity.base.BaseActivity;

/**
 * Navigation target (the web payment page); its own screen is not part of this project.
 */
public class ToPayWebActivity extends BaseActivity {

    /**
     * Starter keyed by dicomId, patientId and price. It sets no orderId or hosId, so those extras
     * are absent from its intent.
     */
    public static void start(Activity activity, String dicomId, String patientId, String price,
                             String payChannel, String payUrl, int requestCode) {
        Intent intent = new Intent(activity, ToPayWebActivity.class);
        intent.putExtra("dicomId", dicomId);
        intent.putExtra("patientId", patientId);
        intent.putExtra("price", price);
        intent.putExtra("payChannel", payChannel);
        intent.putExtra("payUrl", payUrl);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starter keyed by an order and a hospital instead. It sets no price, patientId or dicomId
     * extras, so the page gets only these four.
     */
    public static void startForResult(Activity activity, String orderId, String hosId,
                                      String payChannel, String payUrl, int requestCode) {
        Intent intent = new Intent(activity, ToPayWebActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("hosId", hosId);
        intent.putExtra("payChannel", payChannel);
        intent.putExtra("payUrl", payUrl);
        activity.startActivityForResult(intent, requestCode);
    }
}
