package com.dralavo.aceablede_android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import stubs.billing.PlayBillingService;

/**
 * In-app billing helper: sets up billing, queries the inventory, runs the purchase flow and
 * consumes purchases. The store behind it is the Play billing stand-in
 * (stubs.billing.PlayBillingService); its answers reach the listeners on the main looper.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Every listener runs from this handler, so it is always called on the main thread and never
     * before the starting method returns.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    // The running purchase flow
    private int mRequestCode = -1;
    private OnIabPurchaseFinishedListener mPurchaseListener = null;

    /**
     * The key would check the purchase signatures; the stand-in store signs nothing, so it is not
     * kept.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The setup listener is called whether or not billing is supported; callers must check
        // result.isSuccess().
        int response = PlayBillingService.isBillingSupported(ITEM_TYPE_INAPP);
        final IabResult result = (response == BILLING_RESPONSE_RESULT_OK)
                ? new IabResult(response, "Setup successful.")
                : new IabResult(response, "Error checking for billing v3 support.");
        mHandler.post(() -> listener.onIabSetupFinished(result));
    }

    // Owned purchases, and when querySkuDetails the details of moreSkus and the owned skus
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        final Inventory inv = new Inventory();
        // Copied so the caller's list is left unchanged; moreSkus must not be null. Owned skus are
        // appended, and duplicates collapse in Inventory's map.
        List<String> skus = new ArrayList<>(moreSkus);
        for (String json : PlayBillingService.getPurchases()) {
            Purchase purchase = new Purchase(json);
            inv.addPurchase(purchase);
            skus.add(purchase.getSku());
        }
        if (querySkuDetails) {
            for (String json : PlayBillingService.getSkuDetails(skus)) {
                inv.addSkuDetails(new SkuDetails(json));
            }
        }
        // The result is always success here; no store error is reported from this query.
        mHandler.post(() -> listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv));
    }

    /**
     * Buys sku. The store's purchase screen answers with an activity result for requestCode; the
     * stand-in has no screen, so its answer is delivered to handleActivityResult here.
     */
    public void launchPurchaseFlow(Activity act, String sku, final int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        // One flow at a time: a new launch replaces the request code and listener of any earlier
        // one.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        final Intent data = PlayBillingService.buy(act.getPackageName(), sku, extraData);
        mHandler.post(() -> handleActivityResult(requestCode, Activity.RESULT_OK, data));
    }

    /** Finishes the purchase flow with the store's answer; false when it is not the flow's result. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // This also returns false after the flow has finished, since the listener is cleared
        // below.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the call so a repeated result for the same code returns false instead of
        // finishing the flow twice.
        mPurchaseListener = null;

        if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
        } else {
            // A missing RESPONSE_CODE counts as success.
            int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            // The purchase is handed on with errors too, so an already owned item can be recovered
            Purchase purchase = (purchaseData != null) ? new Purchase(purchaseData) : null;
            if (response == BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Success"), purchase);
            } else {
                listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), purchase);
            }
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // purchase must not be null; its token names what is consumed.
        int response = PlayBillingService.consumePurchase(purchase.getToken());
        final IabResult result = (response == BILLING_RESPONSE_RESULT_OK)
                ? new IabResult(response, "Successful consume of sku " + purchase.getSku())
                : new IabResult(response, "Error consuming sku " + purchase.getSku());
        mHandler.post(() -> listener.onConsumeFinished(purchase, result));
    }

    // Drops the pending answers; the helper is not used afterwards
    public void dispose() {
        // Removes every posted callback, so pending setup, inventory, purchase and consume
        // listeners are never called.
        mHandler.removeCallbacksAndMessages(null);
        mPurchaseListener = null;
    }

    // "code:description" of a response code
    static String getResponseDesc(int code) {
        // The index equals the code for 0 to 8, e.g. 7 gives "7:Item Already Owned"; any other
        // code, such as -1001 or 9, gives "<code>:Unknown".
        String[] iabMsgs = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
                + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        if (code == IABHELPER_BAD_RESPONSE) {
            return code + ":Bad response received";
        } else if (code == IABHELPER_USER_CANCELLED) {
            return code + ":User cancelled";
        } else if (code < 0 || code >= iabMsgs.length) {
            return code + ":Unknown";
        }
        return iabMsgs[code];
    }
}
