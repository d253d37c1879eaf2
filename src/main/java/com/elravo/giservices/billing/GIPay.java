/*
 * Provides the store-independent half of an in-app billing layer. A subclass supplies the store
 * calls, such as PurchaseImpl, the product query and the price and title getters, and this base
 * class does the rest. It blocks purchases when payments are disabled or not ready, records an
 * analytics event for each step through the services object, and passes outcomes to the
 * GIPayListener given to Init. A purchase runs Purchase, then PurchaseImpl, which calls
 * OnPurchaseImplRequestIDSet so the SKU and payload are saved under the request ID;
 * OnPurchaseSucceeded or OnPurchaseFailed later reads that payload back. Receipts go through
 * ValidatePurchaseIfNeeded, which keeps a status record per receipt and user in GIPayDatabase and
 * posts the receipt to the validation URL, counting attempts against a server setting. Init must
 * run before any method that uses the database or the listener, since it creates both.
 */
package com.elravo.giservices.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.elravo.giservices.GIServices;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.settings.GISettings;
import com.elravo.giservices.stats.AdsEvent;
import com.elravo.giservices.utils.GIHTTPHelper;
import com.elravo.giservices.utils.GILogger;
import com.elravo.giservices.utils.GIUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/*
* <p>
*   Base abstract class of GIServices and purchase implementation classes interactions.
* </p>
* */
public abstract class GIPay {

    // =============================================================================
    // inner classes' definition
    // =============================================================================

    /*
    * <p>
    *   An internal class for synced interactions with all user attributes.
    * </p>
    * */
    protected class User {

        /**
         * Synchronized on the User instance, as are GetUserStore and SetUser, so this read waits
         * for any SetUser in progress to finish assigning both fields.
         */
        public synchronized String GetUserID() {
            return mUserID;
        }

        public synchronized String GetUserStore(){
            return mUserStore;
        }

        /**
         * Both fields are assigned under the lock before any notification is sent. The change then
         * goes out as an inner event and to the listener, and either notification is skipped with
         * an error log while its target is null. The listener is null until Init has run. The
         * notifications run while the lock is held, but Java locks are reentrant, so a listener
         * that reads the user back on the same thread gets the new values.
         */
        public synchronized void SetUser(String userID, String userStore){
            GILogger.d("GIPay [main]: SetUser: userID (" + userID + "), store (" + userStore + ")");
            mUserID = userID;
            mUserStore = userStore;

            // Copies the outer field into a local so the null check and the call use the same
            // reference.
            GIServices services = GIPay.this.mServices;
            if (services != null) {
                services.RecordInnerEvent(new AdsEvent(EVENT_USER_UPDATED)
                        .With(EVENT_KEY_IMPLEMENTATION, GetName())
                        .With(EVENT_KEY_USER, userID)
                        .With(EVENT_KEY_MARKET, userStore));
            }
            else
                GILogger.e("GIPay [main]: SetUser: services or stats aren't initialized, too early to set up user, wait for Init()");
            GIPayListener listener = GIPay.this.mListener;
            if (listener != null) {
                listener.OnUserSet(userID, userStore);
            } else {
                GILogger.e("GIPay [main]: SetUser: listner isn't initialized, too early to set up user, wait for Init()");
            }
        }

        /**
         * Both fields start as empty strings rather than null, so the getters return "" before the
         * first SetUser.
         */
        private String mUserID = "";
        private String mUserStore = "";
    }

    // =============================================================================
	// static constant members
	// =============================================================================

    public static final String mImplNameGoogle = "Google";
    public static final String mImplNameAmazon = "Amazon";
    public static final String mImplNameSamsung = "Samsung";
    public static final String mImplNameHuawei = "Huawei";

    // =============================================================================
    // protected members
    // =============================================================================

    protected GIServices mServices;
    /**
     * Set by Init and null before it. OnPurchaseSucceeded and OnPurchaseFailed call it without a
     * null check, so they need Init to have run.
     */
    protected GIPayListener mListener = null;
    /**
     * Registered product IDs. As a HashSet it keeps one entry when the same SKU is registered
     * twice, and QueryRegisteredProducts does nothing while it is empty.
     */
    protected Set<String> mSKUs = new HashSet<String>();
    /**
     * These three fields hold state for one purchase at a time. Purchase sets the SKU and payload,
     * PurchaseImpl sets the request ID through OnPurchaseImplRequestIDSet, and Purchase clears all
     * three before it returns.
     */
    protected String mCurrentPurchaseRequestID = "";
    protected String mCurrentPurchaseSKU = "";
    protected String mCurrentPurchasePayload = "";
    /**
     * Created in Init from the application context and null until then, so every method that
     * touches it requires Init first.
     */
    protected GIPayDatabase mDatabase;
    /**
     * Created in the constructor, so GetUserID and GetUserStore work before Init.
     */
    protected User mUser = null;

    // =============================================================================
    // protected members: statistics-related events/keys
    // =============================================================================

    protected final String EVENT_INIT = "gipay_init";
    protected final String EVENT_PURCHASE_STARTED = "gipay_purchase_started";
    protected final String EVENT_PURCHASE_DISABLED = "gipay_purchase_disabled";
    protected final String EVENT_PURCHASE_UNAVAILABLE_SKU = "gipay_purchase_unavailable_sku";
    protected final String EVENT_PURCHASE_NOT_READY = "gipay_purchase_not_ready";
    protected final String EVENT_PURCHASE_SUCCEEDED = "gipay_purchase_succeeded";
    protected final String EVENT_PURCHASE_FAILED = "gipay_purchase_failed";
    protected final String EVENT_USER_UPDATED = "gipay_user_updated";
    protected final String EVENT_VALIDATION_STARTED = "gipay_validation_started";
    protected final String EVENT_VALIDATION_SUCCEEDED = "gipay_validation_succeeded";
    protected final String EVENT_VALIDATION_FAILED = "gipay_validation_failed";
    protected final String EVENT_VALIDATION_ERRORED = "gipay_validation_errored";
    protected final String EVENT_VALIDATION_SKIPPED = "gipay_validation_skipped";

    /**
     * Keys for the attributes attached to those events through AdsEvent.With.
     */
    protected final String EVENT_KEY_IMPLEMENTATION = "implementation";
    protected final String EVENT_KEY_VERSION = "version";
    protected final String EVENT_KEY_SKU = "sku";
    protected final String EVENT_KEY_REQUEST_ID = "request_id";
    protected final String EVENT_KEY_RECEIPT_ID = "receipt_id";
    protected final String EVENT_KEY_FAIL_REASON = "fail_reason";
    protected final String EVENT_KEY_FULL_ERROR_INFO = "full_error_info";
    protected final String EVENT_KEY_USER = "user";
    protected final String EVENT_KEY_MARKET = "market";
    protected final String EVENT_KEY_FULL_INFO = "full_info";
    protected final String EVENT_KEY_VALIDATION_ANSWER = "validation_answer";
    protected final String EVENT_KEY_VALIDATION_ATTEMPTS = "validation_attempts";
    protected final String EVENT_KEY_STATUS = "status";
    protected final String EVENT_KEY_BACKGROUND_MODE = "background_mode";
    protected final String EVENT_KEY_VALIDATION_SKIP_REASON = "validation_skip_reason";
    protected final String EVENT_KEY_UNREADY_REASON = "unready_reason";

    // =============================================================================
    // protected members: service settings-related keys
    // =============================================================================

    protected final String SETTING_ENABLED = "gipay_enabled";

    // =============================================================================
	// non-static state members
	// =============================================================================

    protected AtomicBoolean mEnabled = new AtomicBoolean(true);
    /**
     * Changed only by SetServerValidationTestMode, and only when the server setting
     * gipay_test_validation_allowed is 1.
     */
    protected boolean mServerValidationTestMode = false;
    /**
     * Set when retryValidation starts a delayed retry thread. While it is true, further delayed
     * retries return without starting another thread. It is package-private, so helper classes in
     * this package can also change it.
     */
    boolean payQueued = false;
    /**
     * While true, delayed retries are dropped rather than queued. Immediate retries, with a delay
     * of 0 or less, never check it.
     */
    boolean payPaused = false;
    /**
     * Holds the thread of the latest delayed retry and is replaced on each new start.
     */
    Thread retryThread = null;
    /**
     * Counts foreground validation calls for the whole instance, not per receipt. validatePurchase
     * compares it with the gipay_validation_attempts_max setting and sets it back to 0 once the
     * limit is passed.
     */
    int validationAttempts = 0;

    // =============================================================================
    // non-static methods: purchase events and records
	// =============================================================================
    protected void OnPurchaseSucceeded(String sku, String receiptID, String requestID, String fullResponse){
        // The payload is looked up by request ID, as saved by OnPurchaseImplRequestIDSet during
        // Purchase. The listener receives this stored payload, not anything from the store
        // response.
        String payload = mDatabase.getPayload(requestID);

        // Adds the sandbox flag to the store response so the event and the listener both see it.
        // If the response is not a JSON object, the exception is logged and the original string is
        // passed on unchanged.
        try {
            JSONObject json = new JSONObject(fullResponse);
            json.put("sandbox", IsSandbox());
            fullResponse = json.toString();
        } catch (Exception e) {
            GILogger.e("GIPay [main]: OnPurchaseSucceeded: Failed to add sandbox flag to full response JSON string: " + e.getMessage());
        }

        GILogger.d("GIPay [main]: OnPurchaseSucceeded:"
                        + "\nSKU: "          + sku
                        + "\npayload: '"     + payload   + "'"
                        + "\nrequestID: "    + requestID
                        + "\nsandbox: "      + IsSandbox()
                        + "\nfull response: " + fullResponse);

        // The event is recorded before the listener is called, so it is sent even if the listener
        // throws.
        mServices.RecordInnerEvent(new AdsEvent(EVENT_PURCHASE_SUCCEEDED)
                .With(EVENT_KEY_IMPLEMENTATION, GetName())
                .With(EVENT_KEY_VERSION, GetVersion())
                .With(EVENT_KEY_SKU, sku)
                .With(EVENT_KEY_REQUEST_ID, requestID)
                .With(EVENT_KEY_RECEIPT_ID, receiptID)
                .With(EVENT_KEY_FULL_INFO, fullResponse));

        // Argument order here puts the payload before requestID, while OnPurchaseFailed passes
        // requestID and then the payload.
        mListener.OnPurchaseSucceeded(sku, receiptID, payload, requestID, fullResponse);
    }

    /**
     * Overload for callers with no extra error details; it passes an empty string as
     * full_error_info.
     */
    protected void OnPurchaseFailed(GIPayFailReason reason, String sku, String receiptID, String requestID) {
        OnPurchaseFailed(reason, sku, receiptID, requestID, "");
    }

    protected void OnPurchaseFailed(GIPayFailReason reason, String sku, String receiptID, String requestID, String full_error_info) {
        // Same lookup by request ID as in OnPurchaseSucceeded; the payload goes to the listener
        // and only to the log besides.
        String payload = mDatabase.getPayload(requestID);

        GILogger.d("GIPay [main]: OnPurchaseFailed:"
                        + "\nSKU: "              + sku
                        + "\nreason: "           + reason
                        + "\npayload: '"         + payload   + "'"
                        + "\nfull error info: '" + full_error_info   + "'");

        mServices.RecordInnerEvent(new AdsEvent(EVENT_PURCHASE_FAILED)
                .With(EVENT_KEY_IMPLEMENTATION, GetName())
                .With(EVENT_KEY_VERSION, GetVersion())
                .With(EVENT_KEY_SKU, sku)
                .With(EVENT_KEY_REQUEST_ID, requestID)
                .With(EVENT_KEY_RECEIPT_ID, receiptID)
                .With(EVENT_KEY_FAIL_REASON, reason.toString())
                .With(EVENT_KEY_FULL_ERROR_INFO, full_error_info));

        // The full error info goes only to the event. The listener gets the reason, SKU, receipt,
        // request ID and payload.
        mListener.OnPurchaseFailed(reason, sku, receiptID, requestID, payload);
    }

    /**
     * Called by a subclass from inside PurchaseImpl. It stores the request ID for Purchase to
     * return and saves the current SKU and payload under it, which is how the success and failure
     * handlers later find the payload. If it is called after Purchase has returned, the ID is
     * paired with the cleared empty SKU and payload.
     */
    protected void OnPurchaseImplRequestIDSet(String requestID){
        mCurrentPurchaseRequestID = requestID;

        GILogger.d("GIPay [main]: OnPurchaseImplRequestIDSet:"
                + "\nSKU: "          + mCurrentPurchaseSKU
                + "\npayload: "      + mCurrentPurchasePayload
                + "\nrequestID: "    + mCurrentPurchaseRequestID);

        mDatabase.createPayload(mCurrentPurchaseRequestID, mCurrentPurchaseSKU, mCurrentPurchasePayload);
    }



    /**
     * Returns UNKNOWN both when no record exists for the receipt and user and when the lookup
     * throws, so the result alone does not tell those two cases apart.
     */
    public GIPayPurchaseRecordStatus GetPurchaseStatusWithReceipt(String receiptID, String userID) {

        GILogger.d("GIPay [main]: GetPurchaseStatusWithReceipt:"
                + "\nreceipt: " + receiptID
                + "\nuser: " + userID);

        GIPayPurchaseRecordStatus status = GIPayPurchaseRecordStatus.UNKNOWN;

        try{
            GIPayPurchaseRecord rec = mDatabase.GetPurchaseRecord(receiptID, userID);

            if (rec != null)
                status = rec.GetStatus();
            else
                GILogger.d("GIPay [main]: GetPurchaseStatusWithReceipt: no record in database");

        }
        catch (Exception e) {
            GILogger.d("GIPay [main]: GetPurchaseStatusWithReceipt: exception: " + e.getMessage());
        }

        GILogger.d("GIPay [main]: GetPurchaseStatusWithReceipt: result: " + status);

        return status;
    }

    /**
     * Works like GetPurchaseStatusWithReceipt but is keyed by the request ID, such as the one
     * Purchase returned, and likewise falls back to UNKNOWN.
     */
    public GIPayPurchaseRecordStatus GetPurchaseStatusWithRequest(String requestID) {

        GILogger.d("GIPay [main]: GetPurchaseStatusWithRequest: requestID: " + requestID);

        GIPayPurchaseRecordStatus status = GIPayPurchaseRecordStatus.UNKNOWN;

        try{
            GIPayPurchaseRecord rec = mDatabase.GetPurchaseRecordWithRequest(requestID);

            if (rec != null)
                status = rec.GetStatus();
            else
                GILogger.d("GIPay [main]: GetPurchaseStatusWithRequest: no record in database");

        }
        catch (Exception e) {
            GILogger.d("GIPay [main]: GetPurchaseStatusWithRequest: exception: " + e.getMessage());
        }

        GILogger.d("GIPay [main]: GetPurchaseStatusWithRequest: result: " + status);

        return status;
    }

    /**
     * Unlike the status getters, this method does not catch exceptions from the database.
     */
    protected boolean CheckReceiptConsumed(String receiptID, String userID, String SKU) {
        GILogger.d("GIPay [main]: CheckReceiptConsumed: SKU: '" + SKU
                + "', receiptID: '" + receiptID
                + "', userID: '" + userID + "'");

        GIPayPurchaseRecord rec = mDatabase.GetPurchaseRecord(receiptID, userID);

        if (rec == null){
            GILogger.d("GIPay [main]: CheckReceiptConsumed: not consumed as there is no record in database");
            return false;
        }

        GIPayPurchaseRecordStatus status = rec.GetStatus();
        // Both CONSUMED and UNAVAILABLE count as consumed. Any other status, such as RECEIVED or
        // VALIDATION_RETRY, gives false, as does a missing record.
        boolean consumed = (status == GIPayPurchaseRecordStatus.CONSUMED) || (status == GIPayPurchaseRecordStatus.UNAVAILABLE);
        GILogger.d("GIPay [main]: CheckReceiptConsumed: consumed: " + consumed +
                " (as status: " + status + ")");
        return consumed;
    }


    // =============================================================================
    // non-static private methods
    // =============================================================================

    private void retryValidation(final int delay,
                                 final String unused_sku, final String unused_receipt,
                                 final String userID, final String itemDetails,
                                 final String unused_store, final GIPayPurchaseValidatorListener listener)
    {
        // Stops early when the database reports nothing waiting for a retry.
        if (!mDatabase.HasPurchasesToRetryValidation()) {
            GILogger.d("GIPay [main]: RetryValidation: no purchases to retry validation");
            return;
        }

        // Validation posts the user ID held by mServices, so nothing is sent until that ID is
        // non-null and non-empty. This is not the userID parameter or mUser.
        if (mServices.GetUser().GetUserID() == null || mServices.GetUser().GetUserID().isEmpty()) {
            GILogger.d("GIPay [main]: RetryValidation: Can't send payments prior to getting user id");
            return;
        }

        // A positive delay runs the retry on a new RetryValidationTask thread. A delay of zero or
        // less calls validatePurchase directly in foreground mode, bypassing the queued and paused
        // checks and counting as one attempt.
        if (delay > 0) {
            if (payQueued) {
                GILogger.d("GIPay [main]: RetryValidation: Pay already queued");
                return;
            }
            if (payPaused) {
                GILogger.d("GIPay [main]: RetryValidation: Pay in pause state - ignoring queue");
                return;
            }
            // Set before the thread starts, so a second call arriving meanwhile sees it and
            // returns.
            payQueued = true;
            retryThread = new Thread(new RetryValidationTask(this, delay, unused_sku, unused_receipt, userID, itemDetails, unused_store, listener));
            retryThread.start();
        } else {
            validatePurchase(unused_sku, unused_receipt, userID, itemDetails, unused_store, listener, false);
        }
    }

    // Gives the helper classes of this package access to the private retryValidation
    static void invokeRetryValidation(GIPay pay, int delay, String sku, String receiptID, String userID,
                                      String itemDetails, String store, GIPayPurchaseValidatorListener listener) {
        pay.retryValidation(delay, sku, receiptID, userID, itemDetails, store, listener);
    }

    /**
     * Reports the purchase as validated to the listener without contacting the server, recording
     * the reason and the current attempt count in a skipped event. It does not change the database
     * record here.
     */
    private void skipValidation(String sku, String receiptID, String userID, String data, String store, GIPayPurchaseValidatorListener listener, String reason) {
        GILogger.d("GIPay [main]: SkipValidation:"
                + "\nreceiptID: " + receiptID
                + "\nuserID: " + userID);

        mServices.RecordInnerEvent(new AdsEvent(EVENT_VALIDATION_SKIPPED)
                .With(EVENT_KEY_IMPLEMENTATION, GetName())
                .With(EVENT_KEY_VERSION, GetVersion())
                .With(EVENT_KEY_SKU, sku)
                .With(EVENT_KEY_RECEIPT_ID, receiptID)
                .With(EVENT_KEY_USER, userID)
                .With(EVENT_KEY_FULL_INFO, data)
                .With(EVENT_KEY_VALIDATION_ATTEMPTS, validationAttempts)
                .With(EVENT_KEY_VALIDATION_SKIP_REASON, reason));

        listener.OnPurchaseValidated();
    }

    /**
     * Background mode is used when the skip flag has already reported the purchase as validated.
     * It bypasses the attempt counter and limit and records a started event on every call.
     */
    private void validatePurchase(String sku, String receiptID, String userID,
                                   String data, String store, GIPayPurchaseValidatorListener listener, boolean backgroundMode) {

        GILogger.d("GIPay [main]: ValidatePurchase:"
                + "\nreceiptID: " + receiptID
                + "\nuserID: " + userID
                + "\nbackground mode: " + backgroundMode);

        // Only foreground calls count. With the default limit of 10, the 11th call passes the
        // limit and is skipped with reason limit_reached_10. The counter then goes back to 0, so
        // the next call starts a fresh count. A limit of 0 means no limit.
        if (!backgroundMode) {
            validationAttempts++;
            int maxValidationAttempts = mServices.GetSettings().GetSettingInt("gipay_validation_attempts_max", 10);
            GILogger.d("GIPay [main]: ValidatePurchase: validation attempt: " + validationAttempts + " (max: " + (maxValidationAttempts == 0 ? "unlimitied" : maxValidationAttempts) + ")");

            if ((maxValidationAttempts != 0) && (validationAttempts > maxValidationAttempts)) {
                GILogger.d("GIPay [main]: ValidatePurchase: limit of attempts reached, giving up the purchase");
                skipValidation(sku, receiptID, userID, data, store, listener, "limit_reached_" + maxValidationAttempts);
                validationAttempts = 0;
                return;
            }
        }

        // In foreground mode the started event is recorded only on the first attempt. Example:
        // attempts 1, 2 and 3 record it once, on attempt 1. In background mode it is recorded on
        // every call.
        if ((validationAttempts == 1) || backgroundMode) {
            mServices.RecordInnerEvent(new AdsEvent(EVENT_VALIDATION_STARTED)
                    .With(EVENT_KEY_IMPLEMENTATION, GetName())
                    .With(EVENT_KEY_VERSION, GetVersion())
                    .With(EVENT_KEY_SKU, sku)
                    .With(EVENT_KEY_RECEIPT_ID, receiptID)
                    .With(EVENT_KEY_USER, userID)
                    .With(EVENT_KEY_FULL_INFO, data)
                    .With(EVENT_KEY_BACKGROUND_MODE, backgroundMode));
        }

        // Only the receipt data is passed through GIUtils.Encode, as the c field. The project ID,
        // user ID and store are appended as they are.
        String postData = ("c=" + GIUtils.Encode(data));
        String validateUrl = AdsSettings.VALIDATE_URL;

        postData += "&key=YOUR_VALIDATION_KEY&";
        postData += "app=" + mServices.GetProjectID() + "&";
        // Uses the user ID from mServices, the same one retryValidation checks, not the userID
        // parameter.
        postData += "user=" + mServices.GetUser().GetUserID() + "&";
        postData += "store=" + store;

        GILogger.d("GIPay [main]: ValidatePurchase: url: " + validateUrl + "\n\r" +
                "data: " + postData + "\n\r" +
                "raw data before encoding: " + data);

        GIHTTPHelper httpHelper = new GIHTTPHelper(validateUrl).SetPostData(postData);

        // The server's answer goes to a PurchaseValidationListener, which receives this instance
        // and every argument, including backgroundMode.
        httpHelper.MakeRequest(true, new PurchaseValidationListener(this, backgroundMode, sku, receiptID, userID, data, store, listener));
    }

    /**
     * Rejects only null and empty strings; a whitespace-only SKU passes.
     */
    private boolean isValidSku(String sku){
        return (sku != null
                && !sku.isEmpty());
    }

    // =============================================================================
	// non-static constructors and non-static public methods
	// =============================================================================

    public GIPay(GIServices services) {
        // Logs IsSandbox() and GetVersion() before any field here is assigned. Java runs this
        // before the subclass constructor body, so these overrides must not depend on subclass
        // fields set there.
        GILogger.d("GIPay [main]: Created (sandbox: " + IsSandbox() + ", version: " + GetVersion() + ")");
        mServices = services;
        mUser = new User();
    }

    public String GetUserID() {
        return mUser.GetUserID();
    }

    public String GetUserStore() {
        return mUser.GetUserStore();
    }

    /**
     * Records the init event, stores the listener, creates the database from the application
     * context, and then opens it through OnResume.
     */
    public void Init(Activity activity, GIPayListener listener){
    	GILogger.d("GIPay [main]: Init");
        mServices.RecordInnerEvent(new AdsEvent(EVENT_INIT)
                .With(EVENT_KEY_IMPLEMENTATION, GetName())
                .With(EVENT_KEY_VERSION, GetVersion()));

        mListener = listener;
        mDatabase = new GIPayDatabase(activity.getApplicationContext());

        OnResume();
    }

    /**
     * Reads gipay_enabled, defaulting to 1, so a missing setting leaves payments enabled. Any
     * non-zero value enables them. On an exception the current state is kept and the message is
     * logged.
     */
    public void OnSettingsUpdated(){
        GILogger.d("GIPay [main]: OnSettingsUpdated");
        try {
            GISettings settings = mServices.GetSettings();
            boolean enabled = settings.GetSettingInt(SETTING_ENABLED, 1) != 0;
            boolean current_state = mEnabled.get();

            if (enabled != current_state) {
                GILogger.d("GIPay [main]: OnSettingsUpdated: enabled changed: " + current_state + " -> " + enabled);
                mEnabled.set(enabled);
            }
        }
        catch (Exception e) {
            GILogger.d("GIPay [main]: OnSettingsUpdated: exception: " + e.getMessage());
        }
    }

    /**
     * This method only logs the result.
     */
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {
        GILogger.d("GIPay [main]: OnActivityResult:"
                + "\nrequest code: " + requestCode
                + "\nresult code: " + resultCode
                + "\nintent: " + data);
    }


    /**
     * Needs the database that Init creates; Init itself calls this.
     */
    public void OnResume() {
    	GILogger.d("GIPay [main]: OnResume");

        mDatabase.openIfNeeded();
    }


    /**
     * Closes the database; OnResume reopens it through openIfNeeded.
     */
    public void OnPause() {
    	GILogger.d("GIPay [main]: OnPause");
        mDatabase.close();
    }

    public void OnDestroy() {
    	GILogger.d("GIPay [main]: OnDestroy");
    }


    /**
     * Returns the same flag as IsReady does in this class.
     */
    @Deprecated
    public boolean IsEnabled() {
        return mEnabled.get();
    }

    /**
     * Readiness here is just the enabled flag. Subclasses can override this together with
     * GetUnreadyReason to add store-specific conditions.
     */
    public boolean IsReady() {
        return mEnabled.get();
    }

    /**
     * Returns fixed text: the ready message when IsReady is true, otherwise Unknown. Purchase puts
     * it into the returned ID and the not-ready event.
     */
    public String GetUnreadyReason() {
        return IsReady()
                ? "Empty (it is ready)"
                : "Unknown";
    }

    /**
     * Passes false for callImplementationSetter; what that flag changes is up to the subclass.
     */
    public void SetSandbox(boolean enabled) {
        SetSandbox(enabled, false);
    }

    public void SetServerValidationTestMode(boolean enabled) {

        // A missing setting defaults to 1 and allows test mode. Any other value blocks it and
        // leaves the current mode unchanged.
        boolean allowTestValidation = mServices.GetSettings().GetSettingInt("gipay_test_validation_allowed", 1) == 1;

        if (allowTestValidation) {
            if (enabled)
                GILogger.w("GIPay [main]: SetServerValidationTestMode: " + enabled + " (consider turning OFF in release!)");
            else
                GILogger.d("GIPay [main]: SetServerValidationTestMode: " + enabled);

            mServerValidationTestMode = enabled;
        }
        else {
            GILogger.d("GIPay [main]: SetServerValidationTestMode: not allowed by server flag `gipay_test_validation_allowed`");
        }
    }

    public void RegisterProduct(String sku) {
        // The logged count is the size after adding, even if the SKU is then rejected as invalid.
        // Example: with 2 SKUs registered and a new empty one passed, it logs 3 while the set
        // stays at 2.
        GILogger.d("GIPay [main]: RegisterProduct: '" + sku + "' (already presented: " + mSKUs.contains(sku) + ", now amount: " + (mSKUs.size() + (mSKUs.contains(sku) ? 0 : 1)) + ")");

        if (isValidSku(sku))
            mSKUs.add(sku);
        else
            GILogger.w("GIPay [main]: RegisterProduct: wrong SKU passed, skipping it");
    }

    /**
     * Invalid SKUs are removed from the caller's own set through its iterator, so the passed set
     * is modified. An unmodifiable set that holds an invalid entry throws
     * UnsupportedOperationException.
     */
    public void RegisterProducts(Set<String> sku) {
        if (sku == null) {
            GILogger.w("GIPay [main]: RegisterProducts: null list passed");
            return;
        }

        GILogger.d("GIPay [main]: RegisterProducts before filtering (" + sku.size() + "): " + sku.toString() + " (old amount: " + mSKUs.size() + ")");

        for (Iterator<String> it = sku.iterator(); it.hasNext();) {
            String item = it.next();
            if (!isValidSku(item)) {
                GILogger.w("GIPay [main]: RegisterProducts: wrong SKU found, removing it: '" + item + "'");
                it.remove();
            }
        }

        GILogger.d("GIPay [main]: RegisterProducts after filtering (" + sku.size() + "): " + sku.toString() + " (old amount: " + mSKUs.size() + ")");

        mSKUs.addAll(sku);

        GILogger.d("GIPay [main]: RegisterProducts: new amount is " + mSKUs.size() + ": " + mSKUs.toString());
    }

    /**
     * Ignores the prefix and only logs a warning.
     */
    public void SetSKUExcessivePrefix(String prefix) {
        GILogger.w("GIPay [main]: SetSKUExcessivePrefix: that doesn't impact payment system");
    }

    /**
     * Uses an empty payload.
     */
    public String Purchase(String sku) {
        return Purchase(sku, "");
    }

    /**
     * Returns either the request ID from the implementation or, on early failure, fixed text such
     * as "GIPay disabled". Each early-failure path returns at once and posts a task that reports
     * the failure one second later on the main thread. The caller therefore has the returned
     * string before the failure callback arrives.
     */
    public String Purchase(String sku, String payload) {
        GILogger.d("GIPay [main]: Purchase: " + sku + " (payload: '" + payload + "')");
        String purchaseID = "";

        // Checked before IsReady, even though the base IsReady reads the same flag, so a disabled
        // system is reported as disabled rather than not ready.
        if (!mEnabled.get()) {
            purchaseID = "GIPay disabled";
            GILogger.w("GIPay [main]: Purchase: Payments system is disabled");
            mServices.RecordInnerEvent(new AdsEvent(EVENT_PURCHASE_DISABLED)
                    .With(EVENT_KEY_IMPLEMENTATION, GetName())
                    .With(EVENT_KEY_VERSION, GetVersion())
                    .With(EVENT_KEY_SKU, sku)
                    .With(EVENT_KEY_REQUEST_ID, purchaseID));
            // The handler uses the main looper, so the delayed failure runs on the main thread
            // whichever thread called Purchase.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new DisabledPurchaseFailure(this, sku, purchaseID, payload), 1000L);
            return purchaseID;
        }

        if (!IsReady()) {
            String unready_reason = GetUnreadyReason();
            purchaseID = "GIPay isn't ready (" + unready_reason + ")";
            GILogger.w("GIPay [main]: Purchase: Payments system isn't ready (" + unready_reason + ")");
            mServices.RecordInnerEvent(new AdsEvent(EVENT_PURCHASE_NOT_READY)
                    .With(EVENT_KEY_IMPLEMENTATION, GetName())
                    .With(EVENT_KEY_VERSION, GetVersion())
                    .With(EVENT_KEY_SKU, sku)
                    .With(EVENT_KEY_REQUEST_ID, purchaseID)
                    .With(EVENT_KEY_UNREADY_REASON, unready_reason));
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new UnreadyPurchaseFailure(this, sku, purchaseID, payload), 1000L);
            return purchaseID;
        }

        // Availability is decided by the subclass's IsAvailable.
        if(!IsAvailable(sku)){
            purchaseID = "unavailable SKU";
            GILogger.w("GIPay [main]: Purchase: Product isn't available");
            mServices.RecordInnerEvent(new AdsEvent(EVENT_PURCHASE_UNAVAILABLE_SKU)
                    .With(EVENT_KEY_IMPLEMENTATION, GetName())
                    .With(EVENT_KEY_VERSION, GetVersion())
                    .With(EVENT_KEY_SKU, sku)
                    .With(EVENT_KEY_REQUEST_ID, purchaseID));
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new UnavailableSkuPurchaseFailure(this, sku, purchaseID, payload), 1000L);
            return purchaseID;
        }


        // These must be set before PurchaseImpl, because OnPurchaseImplRequestIDSet reads them to
        // save the payload record.
        mCurrentPurchaseSKU = sku;
        mCurrentPurchasePayload = payload;
        PurchaseImpl(sku);
        // Still empty means the subclass never called OnPurchaseImplRequestIDSet. The returned ID
        // becomes "unknown", and no payload record was saved.
        if (mCurrentPurchaseRequestID.isEmpty()) {
            GILogger.e("GIPay [main]: Purchase: OnPurchaseImplRequestIDSet wasn't called within PurchaseImpl");
            mCurrentPurchaseRequestID = "unknown";
        }
        purchaseID = mCurrentPurchaseRequestID;

        // Cleared so the next Purchase starts with an empty request ID, which the check above
        // relies on.
        mCurrentPurchaseRequestID = "";
        mCurrentPurchaseSKU = "";
        mCurrentPurchasePayload = "";

        // Recorded only after PurchaseImpl has returned.
        mServices.RecordInnerEvent(new AdsEvent(EVENT_PURCHASE_STARTED)
                .With(EVENT_KEY_IMPLEMENTATION, GetName())
                .With(EVENT_KEY_VERSION, GetVersion())
                .With(EVENT_KEY_SKU, sku)
                .With(EVENT_KEY_REQUEST_ID, purchaseID));

        return purchaseID;
    }

    /*
    * <p>
    *   MANDATORILY FIRE BEFORE LEAVING THE BLOCK:
    *   OnPurchaseImplRequestIDSet(requestID)
    *       when the implementation is certain about which requestID it would pass
    *       to callback methods; otherwise Purchase reports the request ID as "unknown".
    * </p>
    * */
    protected abstract void PurchaseImpl(String sku);



    /**
     * Returns true only when the implementation query was started. It returns false when no
     * products are registered, when payments are disabled or when the system is not ready.
     */
    public boolean QueryRegisteredProducts() {
        GILogger.d("GIPay [main]: QueryRegisteredProducts: mSKUs amount is " + mSKUs.size() + ": " + mSKUs.toString());
        boolean success = false;

        if (!mSKUs.isEmpty()) {
            if (!mEnabled.get())
                GILogger.w("GIPay [main]: QueryRegisteredProducts: Payments system is disabled");
            else if (IsReady())
                success = QueryRegisteredProductsImpl();
            else
                GILogger.w("GIPay [main]: QueryRegisteredProducts: Payments system isn't ready (" + GetUnreadyReason() + ")");

        } else
            GILogger.w("GIPay [main]: QueryRegisteredProducts: No products registered, nothing to query.");

        GILogger.d("GIPay [main]: QueryRegisteredProducts: started = " + success);

        return success;
    }

    /*
    * <p>
    *   Method actually doing the product query either synchronously or asynchronously. Shouldn't be used directly by GIPay instance implementations;
    *   QueryRegisteredProducts calls it once products are registered and the system is enabled and ready.
    * </p>
    * */
    protected abstract boolean QueryRegisteredProductsImpl();

    protected void ValidatePurchaseIfNeeded(final String sku, final String receiptID, final String userID, final String data,
                                       final String store, final GIPayPurchaseValidatorListener listener, final String requestID) {
        // Missing setting defaults to 0, so receipts are validated before the listener is told
        // unless the server sets this to 1.
        boolean skipFlag = mServices.GetSettings().GetSettingInt("gipay_skip_validation", 0) == 1;

        GILogger.d("GIPay [main]: ValidatePurchaseIfNeeded:"
                + "\nreceiptID: " + receiptID
                + "\nuserID: " + userID
                + "\nskip validation (background mode): " + skipFlag
                + "\nrequestID: " + requestID);

        // Only RECEIVED and VALIDATION_RETRY records go on to validation; any other status is
        // reported validated without a request. A receipt seen for the first time gets a RECEIVED
        // record linked to the request ID.
        GIPayPurchaseRecord rec = mDatabase.GetPurchaseRecord(receiptID, userID);

        if (rec != null) {
            GIPayPurchaseRecordStatus status = rec.GetStatus();
            if (status != GIPayPurchaseRecordStatus.RECEIVED && status != GIPayPurchaseRecordStatus.VALIDATION_RETRY) {
                GILogger.d("GIPay [main]: ValidatePurchaseIfNeeded: skip validation because product status is already : " + status);
                skipValidation(sku, receiptID, userID, data, store, listener, "status is already " + status);
                return;
            }
        } else {
            mDatabase.CreatePurchase(receiptID, userID, GIPayPurchaseRecordStatus.RECEIVED, requestID);
        }

        // with the skip flag the purchase is reported as validated right away and then validated in background mode
        if (skipFlag)
            skipValidation(sku, receiptID, userID, data, store, listener, "skip_flag");

        // With skipFlag true this request runs in background mode, so it neither increments
        // validationAttempts nor can hit the attempt limit.
        validatePurchase(sku, receiptID, userID, data, store, listener, skipFlag);
    }


    /**
     * Recorded as the implementation key in every event.
     */
    public abstract String GetName();


    /**
     * Added as the sandbox field of the response JSON in OnPurchaseSucceeded.
     */
    public abstract boolean IsSandbox();

    public abstract void SetSandbox(boolean isSandboxEnabled, boolean callImplementationSetter);


    /**
     * Checked by Purchase before PurchaseImpl; false ends the purchase with the "unavailable SKU"
     * result.
     */
    public abstract boolean IsAvailable(String SKU);

    public abstract String GetTitle(String SKU);

    public abstract double GetPriceAsDouble(String SKU);

    public abstract String GetPriceAsString(String SKU);

    public abstract String GetPriceWithCurrency(String SKU);

    public abstract String GetCurrencyUnit(String SKU);

    public abstract String GetDescription(String SKU);

    public abstract String GetCurrencyCode(String SKU);

    /**
     * Also called from the base constructor for its log line, before subclass fields are
     * initialized.
     */
    public abstract String GetVersion();

}
