/*
 * A retained fragment runs an in-app billing purchase as a state machine and reports each state
 * change to a listener. onCreate starts billing setup; initializeProduct stores the mode, product
 * type and course id, resolves the SKU and queries inventory for the price and any existing
 * purchase. initiatePurchaseTransaction launches the purchase flow, whose activity result must be
 * passed in through handleActivityResult. A successful purchase is sent to the server, either
 * through onboarding or through an in-app purchase request, then consumed, then logged to
 * analytics. The fields carry mode, product type, course id, price and order id between these
 * asynchronous callbacks, with the string "null" standing for no value.
 */
package com.dralavo.aceablede_android.fragment.purchase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dralavo.aceablede_android.DralavoApplication;
import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.analytics.AnalyticsManager;
import com.dralavo.aceablede_android.analytics.EAnalyticEvent;
import com.dralavo.aceablede_android.course.CourseManager;
import com.dralavo.aceablede_android.fragment.profile.ProfileTaskFragment;
import com.dralavo.aceablede_android.purchase.ProductCourse;
import com.dralavo.aceablede_android.purchase.PurchaseManager;
import com.dralavo.aceablede_android.user.UserManager;
import com.dralavo.aceablede_android.util.IabHelper;
import com.dralavo.aceablede_android.util.IabResult;
import com.dralavo.aceablede_android.util.Inventory;
import com.dralavo.aceablede_android.util.JSONUtil;
import com.dralavo.aceablede_android.util.LogUtil;
import com.dralavo.aceablede_android.util.Purchase;
import com.dralavo.core.AceCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseTaskFragment extends Fragment {
    /**
     * Request code passed to both launchPurchaseFlow calls in initiatePurchaseTransaction.
     */
    private static final int IAB_REQUEST_CODE = 3177;

    /**
     * The mode selects how the SKU is found and how a purchase is finalized. ONBOARDING uses the
     * product course id and onboards the user; any other mode uses the product type and
     * requestInAppPurchase. INVALID holds until initializeProduct runs.
     */
    public enum EPurchaseMode {
        INVALID,
        STANDARD,
        ONBOARDING
    }

    /**
     * The host gets only the new state; it reads the matching error text through getError.
     */
    public interface IPurchaseTaskFragmentListener {
        void onPurchaseStateChanged(EPurchaseState state);
    }

    /**
     * All changes go through setPurchaseState. The usual path is INITIALIZED after setup, then
     * PRODUCT_INITIALIZING, PRODUCT_INITIALIZED, PURCHASE_INITIATED and PURCHASE_COMPLETED after
     * consumption, which is not the order of declaration. Failures give PURCHASE_ERROR, and an
     * already owned item sent to the server gives PURCHASE_RECOVERY.
     */
    public enum EPurchaseState {
        UNINITIALIZED,
        INITIALIZED,
        PRODUCT_INITIALIZING,
        PRODUCT_INITIALIZED,
        PURCHASE_COMPLETED,
        PURCHASE_INITIATED,
        PURCHASE_ERROR,
        PURCHASE_RECOVERY
    }

    // The billing helper
    private IabHelper mBillingHelper = null;

    // The fragment's listener
    private IPurchaseTaskFragmentListener mListener = null;

    // The current Purchase mode (EPurchaseMode)
    private EPurchaseMode mPurchaseMode = EPurchaseMode.INVALID;

    // The current state of the purchase (EPurchaseState)
    private EPurchaseState mPurchaseState = EPurchaseState.UNINITIALIZED;

    // Error information
    private String mError = "null";

    // Order id
    private String mOrderId = "null";

    // The price of the Course
    private String mPrice = "null";

    // ProductCourse Id for Onboarding or Post-Onboarding
    private String mProductCourseId = "null";

    // Product Type
    private String mProductType = "null";

    // parent purchase (Onboarding)
    private boolean mParentPurchase = false;

    // Listener that's called when a consume operation has finished
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Last step of a purchase, reached through consumePurchase. On success the analytics are
        // logged before the state changes, so logPurchaseEvent still reads the mPrice and mOrderId
        // set earlier.
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
                // Log the purchase to analytics
                logPurchaseEvent();

                // Set the purchase state
                setPurchaseState(EPurchaseState.PURCHASE_COMPLETED, "null");
            } else {
                // Log the failure for SEGMENT
                JSONArray logArray = new JSONArray();
                // The Segment payload is a one-element array holding an object with the event name
                // and its props, the same shape used by the other tracking calls.
                JSONObject logObject = new JSONObject();
                JSONObject logProps = new JSONObject();
                JSONUtil.putValue(logProps, "course_id", UserManager.getInstance().getCourseId());
                JSONUtil.putValue(logProps, "course_key", CourseManager.getInstance().getCourseKey());
                JSONUtil.putValue(logProps, "reason", getString(R.string.string_error_google_play_consume_failed));
                JSONUtil.putValue(logObject, "event", "Order Failed");
                JSONUtil.putValue(logObject, "props", logProps);
                JSONUtil.putValue(logArray, logObject);
                AnalyticsManager.getInstance().logSegmentEvent(logArray, "track");

                // Set the purchase state
                setPurchaseState(EPurchaseState.PURCHASE_ERROR, getString(R.string.string_error_google_play_consume_failed));
            }
        }
    };

    // Listener that's called when we finish a purchase.
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // The branches are checked in order: success, then response codes -1005 and -1011, then
        // the message text. Anything left sets PURCHASE_ERROR.
        @Override
        public void onIabPurchaseFinished(IabResult result, final Purchase info) {
            // Was it a success?
            if (result.isSuccess()) {
                // The price used here comes from the inventory query in initializeProduct.
                finalizePurchaseTransaction(info);
            } else if (result.getResponse() == -1005) {
                // -1005 is the code for "user cancelled"
                JSONArray logArray = new JSONArray();
                JSONObject logObject = new JSONObject();
                JSONObject logProps = new JSONObject();
                JSONUtil.putValue(logProps, "course_id", UserManager.getInstance().getCourseId());
                JSONUtil.putValue(logProps, "course_key", CourseManager.getInstance().getCourseKey());
                JSONUtil.putValue(logObject, "event", "Order Cancelled");
                JSONUtil.putValue(logObject, "props", logProps);
                JSONUtil.putValue(logArray, logObject);
                AnalyticsManager.getInstance().logSegmentEvent(logArray, "track");

                // setPurchaseState to PRODUCT_INITIALIZED
                setPurchaseState(EPurchaseState.PRODUCT_INITIALIZED, "null");
            } else if (result.getResponse() == -1011) {
                // -1011 is the code resetBillingHelper passes in with a null purchase. This
                // restores the product state without logging a cancellation.
                setPurchaseState(EPurchaseState.PRODUCT_INITIALIZED, "null");
            } else if (result.getMessage().contains("Item Already Owned") && info != null) {
                // This means we haven't called requestInAppPurchase yet. We will use the data from this purchase to make the call
                JSONObject purchaseData = JSONUtil.createObject(info.getOriginalJson());
                // The owned purchase is only reported to the server here and is not consumed. On a
                // false result the state stays as it was, normally PURCHASE_INITIATED.
                PurchaseManager.getInstance().requestInAppPurchase(purchaseData, mProductType, new AceCallback<Boolean>() {
                    @Override
                    protected void onInvoke(Boolean retval, String error) {
                        if (retval) {
                            // Notify the view we are in a weird state
                            setPurchaseState(EPurchaseState.PURCHASE_RECOVERY, "null");
                        }
                    }
                });
            } else {
                // Set the purchase state
                setPurchaseState(EPurchaseState.PURCHASE_ERROR, getString(R.string.string_error_google_play_purchase_failed));
            }
        }
    };

    // Listener that's called when we have obtained Inventory
    private IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        // On failure nothing is set, so the state stays at PRODUCT_INITIALIZING and the listener
        // is not notified.
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            // Was it a success?
            if (result.isSuccess()) {
                // The SKU is resolved again from the fields stored by initializeProduct.
                String sku = getProductSku();

                // Obtain the Price
                mPrice = (inv.getSkuDetails(sku) != null) ? inv.getSkuDetails(sku).getPrice() : "null";

                // Check to see if the Course has already been purchased
                Purchase purchase = inv.getPurchase(sku);
                // An earlier purchase of this SKU that was never consumed is finalized at once,
                // without waiting for the user.
                if (purchase != null) {
                    // Set the purchase state
                    setPurchaseState(EPurchaseState.PURCHASE_INITIATED, "null");
                    finalizePurchaseTransaction(purchase);
                } else {
                    // Set the purchase state
                    setPurchaseState(EPurchaseState.PRODUCT_INITIALIZED, "null");
                }
            }
        }
    };

    /**
     * Takes no arguments; the product is set up later through initializeProduct.
     */
    public static PurchaseTaskFragment newInstance() {
        PurchaseTaskFragment fragment = new PurchaseTaskFragment();

        return fragment;
    }

    /**
     * setRetainInstance keeps this instance, and with it the billing helper, across host
     * re-creation. Setup finishes asynchronously, and its result arrives as INITIALIZED or
     * PURCHASE_ERROR.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Create
        super.onCreate(savedInstanceState);

        // Configure the fragment
        setRetainInstance(true);

        // Create the BillingHelper
        mBillingHelper = new IabHelper(getContext(), PurchaseManager.getInstance().getGooglePlayKey());
        mBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    // Set the purchase state
                    setPurchaseState(EPurchaseState.INITIALIZED, "null");
                } else {
                    // Set the purchase state
                    setPurchaseState(EPurchaseState.PURCHASE_ERROR, getString(R.string.string_error_google_play_initialize_failed));
                }
            }
        });
    }

    /**
     * When the fragment has a parent fragment, that parent replaces the activity as the listener.
     * A failed activity cast is only logged, and mListener keeps its previous value.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Set the listener
        try {
            mListener = (IPurchaseTaskFragmentListener) context;
        } catch (ClassCastException e) {
            LogUtil.logException(e);
        }

        // Set the listener
        if (getParentFragment() != null) {
            mListener = (IPurchaseTaskFragmentListener) getParentFragment();
        }
    }

    /**
     * The helper is released and set to null, so handleActivityResult returns false from then on
     * and getBillingHelper returns null.
     */
    @Override
    public void onDestroy() {
        // Destroy
        super.onDestroy();

        // Dispose the helper
        if (mBillingHelper != null) {
            // Dispose the helper
            mBillingHelper.dispose();
            mBillingHelper = null;
        }

        // Destroy the listeners
        mConsumeFinishedListener = null;
        mPurchaseFinishedListener = null;
        mQueryFinishedListener = null;
    }

    /**
     * After detach, states are still stored in mPurchaseState and mError and can be read through
     * the getters, but no one is notified.
     */
    @Override
    public void onDetach() {
        // Detach
        super.onDetach();
        mListener = null;
    }

    // Consume a Purchase
    private void consumePurchase(final Purchase purchase) {
        // The order id is saved before consumption so that logPurchaseEvent can include it once
        // the consume finishes.
        mOrderId = purchase.getOrderId();

        // Without a helper, nothing is consumed and the state is not changed.
        if (mBillingHelper != null) {
            // Consume the purchase
            mBillingHelper.consumeAsync(purchase, mConsumeFinishedListener);

            // Fetch Profile Actions
            ProfileTaskFragment profileTaskFragment = ProfileTaskFragment.newInstance(getContext());
            // A fresh ProfileTaskFragment asks for the blocking profile actions to be updated. It
            // does not wait for the consume result.
            profileTaskFragment.requestUpdateBlockingProfileActions();
        }
    }

    // Finalize the purchase transaction
    private void finalizePurchaseTransaction(final Purchase purchase) {
        // Obtain the purchase price
        float price = 0.0f;
        // The stored price must be a one-character currency symbol followed by a number. For
        // example, "$19.99" becomes 19.99. An empty string or "null" gives 0.
        if (!mPrice.isEmpty() && !mPrice.equals("null")) {
            price = Float.valueOf(mPrice.substring(1));
        }

        // Onboarding? Post-Onboarding?
        if (mPurchaseMode == EPurchaseMode.ONBOARDING) {
            // If no product course matches the id, nothing is sent and the state does not change.
            ProductCourse productCourse = PurchaseManager.getInstance().getProductCourseById(mProductCourseId);
            if (productCourse != null) {
                // Request to onboard the user
                UserManager.getInstance().requestOnboardUser(
                        productCourse.getCourseId(),
                        mProductCourseId,
                        purchase.getOriginalJson(),
                        price,
                        new AceCallback<Boolean>() {
                            @Override
                            protected void onInvoke(Boolean retval, String error) {
                                // The purchase is consumed only after the server accepts the
                                // onboarding. On a false result the state is left as it is.
                                if (retval) {
                                    // Consume the purchase
                                    consumePurchase(purchase);
                                }
                            }
                        });
            }
        } else {
            // Request the in-app purchase with the purchase data
            JSONObject purchaseData = JSONUtil.createObject(purchase.getOriginalJson());
            // The raw purchase JSON from the store is sent with the stored product type.
            PurchaseManager.getInstance().requestInAppPurchase(purchaseData, mProductType, new AceCallback<Boolean>() {
                @Override
                protected void onInvoke(Boolean retval, String error) {
                    if (retval) {
                        // Consume the purchase
                        consumePurchase(purchase);
                    }
                }
            });
        }
    }

    // Getters and Setters
    public String getError() {
        return mError;
    }

    /**
     * Returns the latest value written by setPurchaseState, even if that change happened while no
     * listener was attached.
     */
    public EPurchaseState getPurchaseState() {
        return mPurchaseState;
    }

    /**
     * Returns the formatted price from the inventory. It is "null" before the query finishes or
     * when the SKU has no details.
     */
    public String getPrice() {
        return mPrice;
    }

    // Get the ProductSku
    private String getProductSku() {
        // The string "null" marks failure, and callers check for it with equals("null").
        String sku = "null";

        // Onboarding?
        if (mPurchaseMode == EPurchaseMode.ONBOARDING) {
            ProductCourse productCourse = PurchaseManager.getInstance().getProductCourseById(mProductCourseId);
            if (productCourse != null) {
                sku = productCourse.getSku();
            }
        } else {
            // Outside onboarding, the SKU depends only on the product type.
            sku = PurchaseManager.getInstance().getSkuForType(mProductType);
        }

        return sku;
    }

    // Handle the Activity's result
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;

        if (mBillingHelper != null) {
            handled = mBillingHelper.handleActivityResult(requestCode, resultCode, data);
        }

        return handled;
    }

    // Initialize product
    public void initializeProduct(EPurchaseMode mode, final String productType, final String productCourseId, boolean parentPurchase) {
        mParentPurchase = parentPurchase;
        mProductCourseId = productCourseId;
        mProductType = productType;
        mPurchaseMode = mode;

        final String sku = getProductSku();
        if (sku.equals("null")) {
            // The listener gets PURCHASE_ERROR, and no inventory query is made.
            setPurchaseState(EPurchaseState.PURCHASE_ERROR, "Failed to obtain ProductSku");
        } else {
            // Set the purchase state
            setPurchaseState(EPurchaseState.PRODUCT_INITIALIZING, "null");

            // Add SKU
            List<String> productIds = new ArrayList<>();
            // The query covers only this single SKU. mQueryFinishedListener reads both its price
            // and any existing purchase from the result.
            productIds.add(sku);

            // Obtain the inventory
            mBillingHelper.queryInventoryAsync(true, productIds, mQueryFinishedListener);

            // Log the ShownPurchase event to Analytics
            logPurchaseShownEvent();
        }
    }

    // Initiate the purchase transaction
    public void initiatePurchaseTransaction() {
        // The SKU is resolved again from the stored fields, so initializeProduct must have run
        // first.
        final String sku = getProductSku();
        if (sku.equals("null")) {
            setPurchaseState(EPurchaseState.PURCHASE_ERROR, "Failed to obtain ProductSku");
        } else {
            // Log the TriggeredPurchase event to Analytics
            logPurchaseTriggeredEvent();

            // Set the purchase state
            setPurchaseState(EPurchaseState.PURCHASE_INITIATED, "null");

            // When a user and a user id exist, the user's id becomes the developer payload.
            // Otherwise the payload is an empty string.
            if (UserManager.getInstance().getUser() != null && UserManager.getInstance().getUserId() != null)
                // Initiate the purchase (with developer payload)
                mBillingHelper.launchPurchaseFlow(getActivity(), sku, IAB_REQUEST_CODE, mPurchaseFinishedListener, UserManager.getInstance().getUser().getUserId());

            else
                // Initiate the purchase
                mBillingHelper.launchPurchaseFlow(getActivity(), sku, IAB_REQUEST_CODE, mPurchaseFinishedListener, "");


        }
    }

    // Log the Purchase Event
    private void logPurchaseEvent() {
        // The product course is looked up by the current course key, not by mProductCourseId.
        ProductCourse productCourse = PurchaseManager.getInstance().getProductCourseByKey(CourseManager.getInstance().getCourseKey());

        /** Log the data for SEGMENT */
        JSONArray logArray = new JSONArray();
        ArrayList<JSONObject> productsList = new ArrayList<>();
        JSONObject logObject = new JSONObject();
        JSONObject logProps = new JSONObject();
        JSONObject productObject = new JSONObject();

        // Add the event name and props to the object
        JSONUtil.putValue(logProps, "course_id", UserManager.getInstance().getCourseId());
        JSONUtil.putValue(logProps, "course_key", CourseManager.getInstance().getCourseKey());
        // base_sales is parsed the same way as in finalizePurchaseTransaction, so "$19.99" gives
        // 19.99.
        JSONUtil.putValue(logProps, "base_sales", Float.valueOf(mPrice.substring(1)));

        JSONUtil.putValue(productObject, "product_id", mProductCourseId);
        productsList.add(productObject);

        // products holds a single object with mProductCourseId as its product_id.
        JSONUtil.putValue(logProps, "products", productsList);

        JSONUtil.putValue(logObject, "event", "Order Completed");
        JSONUtil.putValue(logObject, "props", logProps);
        JSONUtil.putValue(logArray, logObject);

        AnalyticsManager.getInstance().logSegmentEvent(logArray, "track");

        /** Log the analytics event for the product type */
        switch (mProductType) {
            case "COURSE":
                float price = Float.valueOf(mPrice.substring(1));
                // Add the info to the event properties
                if (productCourse != null) {
                    JSONObject eventProps = new JSONObject();
                    // Only the first entry of the application's app type list is sent.
                    JSONUtil.putValueNotNull(eventProps, "APP_TYPE", DralavoApplication.getInstance().getAppType().get(0));
                    JSONUtil.putValueNotNull(eventProps, "COURSE_STATE", productCourse.getState());
                    JSONUtil.putValueNotNull(eventProps, "COURSE_TYPE", productCourse.getCourseType());
                    JSONUtil.putValueNotNull(eventProps, "ORDER_ID", mOrderId);
                    JSONUtil.putValueNotNull(eventProps, "PAYMENT_METHOD", "store");
                    JSONUtil.putValueNotNull(eventProps, "PRODUCT_ID", productCourse.getKey());
                    JSONUtil.putValue(eventProps, "PLATFORM", "android");
                    JSONUtil.putValue(eventProps, "PURCHASE_PRICE", price);

                    // Log the event
                    AnalyticsManager.getInstance().logEvent(getContext(), EAnalyticEvent.PURCHASE_COURSE, "PURCHASE", eventProps);
                }
                break;
            case "EXAM":
                // Log the event
                AnalyticsManager.getInstance().logEvent(getContext(), EAnalyticEvent.PURCHASE_STS_EXAM, "PURCHASE", null);
                break;
            case "STUDY_TESTS":
                // Log the event
                AnalyticsManager.getInstance().logEvent(getContext(), EAnalyticEvent.PURCHASE_STUDY_TEST, "PURCHASE", null);
                break;
        }
    }

    // Log the ShownPurchase event to Analytics
    private void logPurchaseShownEvent() {
        // Unknown product types log nothing.
        switch (mProductType) {
            case "COURSE":
                // Log the event
                AnalyticsManager.getInstance().logEvent(getContext(), EAnalyticEvent.SHOWN_COURSE_PURCHASE, "NAVIGATION", null);
                break;
            case "EXAM":
                // Log the event
                AnalyticsManager.getInstance().logEvent(getContext(), EAnalyticEvent.SHOWN_STS_PURCHASE, "NAVIGATION", null);
                break;
            case "STUDY_TESTS":
                // Log the event
                AnalyticsManager.getInstance().logEvent(getContext(), EAnalyticEvent.SHOWN_STUDY_TEST_PURCHASE, "NAVIGATION", null);
                break;
        }
    }

    // Log the TriggeredPurchase event to Analytics
    private void logPurchaseTriggeredEvent() {
        // Runs before the purchase flow is launched, so a triggered event is logged even if the
        // purchase is later cancelled or fails.
        switch (mProductType) {
            case "COURSE":
                // Log the event
                AnalyticsManager.getInstance().logEvent(getContext(), EAnalyticEvent.TRIGGERED_PURCHASE, "PURCHASE", null);
                break;
            case "EXAM":
                // Log the event
                AnalyticsManager.getInstance().logEvent(getContext(), EAnalyticEvent.TRIGGERED_EXAM_PURCHASE, "PURCHASE", null);
                break;
            case "STUDY_TESTS":
                // Log the event
                AnalyticsManager.getInstance().logEvent(getContext(), EAnalyticEvent.TRIGGERED_STUDY_TEST_PURCHASE, "PURCHASE", null);
                break;
        }
    }

    // Set the purchase state
    public void setPurchaseState(EPurchaseState state, final String error) {
        // Set PurchaseState and notify base view
        mPurchaseState = state;
        mError = error;

        // Notify the listener
        if (mListener != null) {
            // The listener gets only the state; it reads mError through getError.
            mListener.onPurchaseStateChanged(mPurchaseState);
        }
    }

    // Reset fragment billing helper
    public void resetBillingHelper() {
        // Trigger a faux cancel
        IabResult iabResult = new IabResult(-1011, "Transaction Cancelled");
        mPurchaseFinishedListener.onIabPurchaseFinished(iabResult, null);
    }

    /**
     * Returns null after onDestroy.
     */
    public IabHelper getBillingHelper() {
        return mBillingHelper;
    }
}
