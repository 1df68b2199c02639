/*
 * Holds the app-wide singleton: it builds one instance of each manager and utility in onCreate and
 * returns them through getters, reached anywhere via the static getInstance. It also wraps three
 * SharedPreferences files: interface values (debug flags and generic key/value data), preferences
 * (font size, voice-over, server mode, bifrost data, star reviews) and session values (per-user
 * progress-screen flags). getServerType and getServerTypeBifrost load lazily from preferences and
 * save a default when nothing is stored. logout ties the parts together: it logs an analytics
 * event and sends a logout request, then wipes the session file and the data of several managers.
 */
package com.dralavo.aceablede_android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.multidex.MultiDex;

import com.dralavo.aceablede_android.analytics.AnalyticsManager;
import com.dralavo.aceablede_android.bucketivity.BucketivityDataManager;
import com.dralavo.aceablede_android.course.CourseManager;
import com.dralavo.aceablede_android.database.AceApiCallback;
import com.dralavo.aceablede_android.database.AceApiError;
import com.dralavo.aceablede_android.database.ApiRequestLogout;
import com.dralavo.aceablede_android.journey.JourneyManager;
import com.dralavo.aceablede_android.purchase.PurchaseManager;
import com.dralavo.aceablede_android.sts.StsManager;
import com.dralavo.aceablede_android.test.TestDataManager;
import com.dralavo.aceablede_android.ui.UIManager;
import com.dralavo.aceablede_android.user.UserManager;
import com.dralavo.aceablede_android.util.BitmapUtil;
import com.dralavo.aceablede_android.util.FontUtil;
import com.dralavo.aceablede_android.util.JSONUtil;
import com.dralavo.aceablede_android.util.LogUtil;
import com.dralavo.aceablede_android.util.ShippingManager;
import com.dralavo.aceablede_android.verification.VerificationManager;
import com.dralavo.aceablede_android.version.VersionManager;

import io.branch.referral.BranchApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton with lifecycle == app lifetime
 * Singleton getInstance() can be called from anywhere in the app.
 *
 * DralavoApplication contains:
 * - EServerType, enum containing SANDBOX, STAGING, GOVERNMENT
 */
public class DralavoApplication extends BranchApp {
    /**
     * Returned unchanged by isSandboxEnabled().
     */
    private static final boolean SANDBOX_ENABLED = false;
    private static final int ENTRY_LIMIT = 20;

    /**
     * Activity ID generator utility for use by activities that resume frequently and call
     * onCreate() with each new instance - rather than restore saved instance state.
     */
    private static int sActivityIdGenerator;
    /**
     * Stays null until onCreate runs, so getInstance() returns null before the application has
     * been created.
     */
    private static DralavoApplication sInstance = null;

    /**
     * Returns the instance set in onCreate, not a lazily created one; there is no fallback if
     * onCreate has not run yet.
     */
    public static DralavoApplication getInstance() {
        return sInstance;
    }

    public static boolean isSandboxEnabled() { return SANDBOX_ENABLED; }

    public static boolean isViewApiDrivenEnabled() { return false; }

    /**
     * mState starts at UNINITIALIZED and only changes through setApplicationState; nothing in this
     * class moves it on its own.
     */
    public enum EApplicationState {
        UNINITIALIZED,      // Application is in uninitialized state.
        COURSE_LIST_LOADED, // Application has retreived a list of courses (signed out state)
        SIGNED_IN           // Application know what course the user is signed into.
    }

    /**
     * INVALID acts as the "not loaded yet" marker that getServerType checks before reading
     * preferences.
     */
    public enum EServerType {
        INVALID,    // not yet set
        GOVERNMENT,
        SANDBOX,
        STAGING
    }

    private AnalyticsManager mAnalyticsManager = null;
    private BitmapUtil mBitmapUtil = null;
    private BucketivityDataManager mBucketivityDataManager = null;
    private CourseManager mCourseManager = null;
    private FontUtil mFontUtil = null;
    private JourneyManager mJourneyManager = null;
    private LogUtil mLogUtil = null;
    private PurchaseManager mPurchaseManager = null;
    private ShippingManager mShippingManager = null;
    private TestDataManager mTestDataManager = null;
    private StsManager mStsManager = null;
    private UIManager mUIManager = null;
    private UserManager mUserManager = null;
    private VerificationManager mVerificationManager = null;
    private VersionManager mVersionManager = null;

    /**
     * Held in memory only; unlike the server type, it is never written to preferences and resets
     * to UNINITIALIZED on each process start.
     */
    private EApplicationState mState = EApplicationState.UNINITIALIZED;
    private EServerType mServer = EServerType.INVALID; // Initial state, please call setServerType.
    /**
     * Sentinel compared in getServerTypeBifrost; it matches the default passed to getString there,
     * so an unset stored value reads back as the same string.
     */
    private String mServerBifrost = "Invalid";
    /**
     * Filled on the first getAppType call; it also decides whether mAppTypeList gets its entry.
     */
    private String mAppType = null;
    /**
     * Loaded from the interface values file in onCreate and written back by the matching setDebug*
     * methods.
     */
    private boolean mDebugProgress = false;
    private boolean mDebugTimers = false;
    private boolean mDebugVerification = false;

    //==============================================================================================
    // Methods
    //==============================================================================================

    @Override public void attachBaseContext(Context context) { MultiDex.install(context);
        // MultiDex.install runs on the incoming context before the superclass attaches it.
        super.attachBaseContext(context);
    }

    @Override public void onCreate() {
        // BranchApp's own setup runs first, before this class assigns the singleton or builds any
        // manager.
        super.onCreate();

        // Assigned before the managers are built, so a manager that calls getInstance() while it
        // is being constructed gets this object rather than null.
        sInstance = this;

        // Each manager is created exactly once per process here; every getter below returns null
        // if called before this point.
        mAnalyticsManager = new AnalyticsManager();
        mBitmapUtil = new BitmapUtil();
        mBucketivityDataManager = new BucketivityDataManager();
        mCourseManager = new CourseManager();
        mFontUtil = new FontUtil();
        mJourneyManager = new JourneyManager();
        mLogUtil = new LogUtil();
        mPurchaseManager = new PurchaseManager();
        mShippingManager = new ShippingManager();
        mTestDataManager = new TestDataManager();
        mStsManager = new StsManager();
        mUIManager = new UIManager();
        mUserManager = new UserManager();
        mVerificationManager = new VerificationManager();
        mVersionManager = new VersionManager();

        // Debug flags come from the same interface values file that saveInterfaceData and
        // getInterfaceData use, so generic keys in that file must not collide with the debug
        // preference keys.
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.token_interface_values), Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            mDebugProgress = sharedPreferences.getBoolean(getString(R.string.preference_debug_progress), false);
            mDebugTimers = sharedPreferences.getBoolean(getString(R.string.preference_debug_timers), false);
            mDebugVerification = sharedPreferences.getBoolean(getString(R.string.preference_debug_verification), false);
        }

        // Runs last, after every manager field has been set, so the analytics setup can reach the
        // other managers through this instance.
        mAnalyticsManager.initialize(this);
    }

    /**
     * Utility for activities that resume and are recreated each time (within the same activity
     * instance) to generate ids as though they were a saved instance state restored activity.
     *
     * Clients must store the returned id in a local activity member for later use.
     * @return a globally unique activity id
     */
    @SuppressWarnings("WeakerAccess")
    public int generateActivityId() {
        // Pre-increment on a static counter: the first call returns 1, the second 2, and so on for
        // the process lifetime; the counter is not persisted, so numbering restarts at 1 after a
        // restart.
        return ++sActivityIdGenerator;
    }

    public AnalyticsManager getAnalyticsManager() {
        return mAnalyticsManager;
    }

    public BitmapUtil getBitmapUtil() {
        return mBitmapUtil;
    }

    public BucketivityDataManager getBucketivityDataManager() {
        return mBucketivityDataManager;
    }

    public CourseManager getCourseManager() {
        return mCourseManager;
    }

    public FontUtil getFontUtil() { return mFontUtil; }

    public JourneyManager getJourneyManager() {
        return mJourneyManager;
    }

    public LogUtil getLogUtil() {
        return mLogUtil;
    }

    @SuppressWarnings("unused")
    public PurchaseManager getPurchaseManager() {
        return mPurchaseManager;
    }

    public ShippingManager getShippingManager() {
        return mShippingManager;
    }

    public boolean isDebugProgress() {
        return false;
    }

    public boolean isDebugTimers() {
        return false;
    }

    public boolean isDebugVerification() {
        return false;
    }

    public StsManager getStsManager() {
        return mStsManager;
    }

    public TestDataManager getTestDataManager() {
        return mTestDataManager;
    }

    public UIManager getUIManager() {
        return mUIManager;
    }

    public UserManager getUserManager() {
        return mUserManager;
    }

    public VerificationManager getVerificationManager() {
        return mVerificationManager;
    }

    public VersionManager getVersionManager() {
        return mVersionManager;
    }

    /**
     * Reflects only the last setApplicationState call in this process.
     */
    public EApplicationState getApplicationState() {
        return mState;
    }

    public void setApplicationState(EApplicationState applicationState) {
        mState = applicationState;
    }

    /**
     * Lazily reads the app_type string once. The size check keeps it from being added twice. The
     * same list object is returned every time, so a caller that modifies it changes what every
     * later caller sees.
     */
    public ArrayList<String> getAppType() {
        if (null == mAppType) {
            mAppType = getString(R.string.app_type);
            if (0 == mAppTypeList.size()) {
                mAppTypeList.add(mAppType);
            }
        }

        return mAppTypeList;
    }

    /**
     * Declared below the method but created with the instance, so it is never null when getAppType
     * runs.
     */
    private ArrayList<String> mAppTypeList = new ArrayList<>();

    /**
     * Updates the in-memory flag and persists it so onCreate restores it on the next launch;
     * apply() writes asynchronously.
     */
    public void setDebugTimers(boolean value) {
        mDebugTimers = value;

        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.token_interface_values), Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            sharedPreferences.edit()
                    .putBoolean(getString(R.string.preference_debug_timers), mDebugTimers)
                    .apply();
        }
    }

    /**
     * Same pattern as setDebugTimers, under the progress debug key.
     */
    public void setDebugProgress(boolean value) {
        mDebugProgress = value;

        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.token_interface_values), Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            sharedPreferences.edit()
                    .putBoolean(getString(R.string.preference_debug_progress), mDebugProgress)
                    .apply();
        }
    }

    /**
     * Same pattern as setDebugTimers, under the verification debug key.
     */
    public void setDebugVerification(boolean value) {
        mDebugVerification = value;

        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.token_interface_values), Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            sharedPreferences.edit()
            .putBoolean(getString(R.string.preference_debug_verification), mDebugVerification)
            .apply();
        }
    }

    /**
     * The font flag defaults to false when the key is absent, so large font is off until
     * toggleStoredFontSize has been called once.
     */
    public boolean isLargeFontEnabled() {
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.token_preferences), Context.MODE_PRIVATE);
        if (null == sharedPreferences) {
            return false;
        }

        return sharedPreferences.getBoolean(getString(R.string.string_preference_font_size), false);
    }

    /**
     *  should be called when UI is updated to reflect user's preference change
     */
    public boolean toggleStoredFontSize() {
        // Reads the current flag, stores its inverse and returns the new value. Example: stored
        // false → writes true → returns true.
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.token_preferences), Context.MODE_PRIVATE);
        boolean checked = sharedPreferences.getBoolean(getString(R.string.string_preference_font_size), false);
        sharedPreferences.edit().putBoolean(getString(R.string.string_preference_font_size), !checked).apply();
        return !checked;
    }

    /**
     * The preference stores a "disabled" flag, so this inverts it: absent or false means
     * voice-over is enabled.
     */
    public boolean isVoiceOverEnabled() {
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.token_preferences), Context.MODE_PRIVATE);
        if (null == sharedPreferences) {
            return false;
        }

        return !sharedPreferences.getBoolean(getString(R.string.string_preference_voice_over_disabled), false);
    }

    /**
     * should be called when UI is updated to reflect user's preference change
     */
    public boolean toggleStoredVoiceOver() {
        // Flips the stored disabled flag and returns its new value, so the result is the inverse
        // of isVoiceOverEnabled(). Example: nothing stored → writes true → returns true, and
        // voice-over is now off.
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.token_preferences), Context.MODE_PRIVATE);
        boolean checked = sharedPreferences.getBoolean(getString(R.string.string_preference_voice_over_disabled), false);
        sharedPreferences.edit().putBoolean(getString(R.string.string_preference_voice_over_disabled), !checked).apply();
        return !checked;
    }

    /**
     * Writes disabled = false, so isVoiceOverEnabled() returns true afterwards regardless of
     * earlier toggles.
     */
    public void forceEnableVoiceOver() {
        getSharedPreferences(getString(R.string.token_preferences), Context.MODE_PRIVATE).edit().putBoolean(getString(R.string.string_preference_voice_over_disabled), false).apply();
    }

    /**
     * Returns the platform's Settings.Secure.ANDROID_ID for this device and app signing key.
     */
    @SuppressWarnings("HardwareIds") public String getAndroidId() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Log out the current user.
     */
    public void logout() {
        // The analytics event is built and sent first, while UserManager and CourseManager still
        // hold the course id and key that the clearData calls below erase.
        JSONArray array = new JSONArray();
        JSONObject obj = new JSONObject();
        JSONObject props = new JSONObject();
        JSONUtil.putValue(props, "course_id", UserManager.getInstance().getCourseId());
        JSONUtil.putValue(props, "course_key", CourseManager.getInstance().getCourseKey());
        JSONUtil.putValue(obj, "event", "Signed Out");
        JSONUtil.putValue(obj, "props", props);
        JSONUtil.putValue(array, obj);
        AnalyticsManager.getInstance().logSegmentEvent(array, "track");

        // The session token must be read before CourseManager.clearData runs further down. The
        // empty callback ignores both the result and any error.
        String sessionToken = CourseManager.getInstance().getSessionToken();
        ApiRequestLogout apiRequestLogout = new ApiRequestLogout(sessionToken, new AceApiCallback<JSONObject>() {
            public void callback(JSONObject retval, AceApiError error) {
            }
        });
        apiRequestLogout.execute();

        // Wipes the whole session values file, including every user's progress-select-seen flag.
        clearSessionValues();

        // Eight managers are reset here; BitmapUtil, FontUtil, JourneyManager, LogUtil,
        // ShippingManager, TestDataManager and VersionManager keep their state.
        if (null != mAnalyticsManager) {
            mAnalyticsManager.logout();
        }

        if (null != mBucketivityDataManager) {
            mBucketivityDataManager.clearData();
        }

        if (null != mCourseManager) {
            mCourseManager.clearData();
        }

        if (null != mPurchaseManager) {
            mPurchaseManager.clearData();
        }

        if (null != mStsManager) {
            mStsManager.clearData();
        }

        if (null != mUIManager) {
            mUIManager.clearData();
        }

        if (null != mUserManager) {
            mUserManager.clearData();
        }

        if (null != mVerificationManager) {
            mVerificationManager.clearData();
        }
    }

    /** Delete all stored session values. */
    public void clearSessionValues() {
        // clear() removes every key in the session file, not just those of the current user;
        // apply() commits asynchronously.
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.token_session_values), Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            editor.apply();
        }
    }

    public void setEmailArray(JSONArray array) {
    }

    public JSONArray getEmailArray(){
        JSONArray array = new JSONArray();
        return array;
    }

    /**
     * The array is stored as its JSON text; it must be non-null because toString() is called on it
     * directly.
     */
    public void setBifrostData(JSONArray array) {
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.token_preferences), Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (editor == null) {
            return;
        }

        editor.putString(getString(R.string.preference_bifrostData), array.toString());

        editor.apply();
    }

    /**
     * Get the stored bifrost data.
     * @return JSONArray of the stored data, or null if none is stored
     */
    public JSONArray getBifrostData() {
        // Uses the string "null" as the absent marker. Example: nothing stored → default "null" →
        // the method returns null; likewise if the stored text literally is "null".
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.token_preferences), Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            String bifrostJson = sharedPreferences.getString(getString(R.string.preference_bifrostData), "null");
            if (!bifrostJson.equals("null")) {
                // When JSONUtil.createArray returns null, the code falls through to the final
                // return null.
                JSONArray array = JSONUtil.createArray(bifrostJson);
                if (array != null) {
                    return array;
                }
            }
        }

        return null;
    }

    /**
     * Asks the package manager about FEATURE_TELEPHONY; if no package manager is returned, the
     * method reports false.
     */
    public boolean isTelephoneAvailable() {
        boolean telephoneAvailable = false;
        PackageManager packageManager = getBaseContext().getPackageManager();
        if (null != packageManager) {
            telephoneAvailable = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        }

        return telephoneAvailable;
    }

    public EServerType getServerType() {
        // Preferences are read only while the cached value is still INVALID; after that the
        // in-memory field is returned without touching storage.
        if (mServer == EServerType.INVALID) {
            // Nothing stored yet, so default to SANDBOX.
            mServer = EServerType.valueOf(getSharedPreferences(getString(R.string.token_preferences), Context.MODE_PRIVATE)
                    .getString(getString(R.string.string_preference_server_mode), EServerType.INVALID.toString()));
            // Reaching this check means the stored name was missing or was "INVALID". A stored
            // string that matches no constant makes valueOf above throw IllegalArgumentException.
            if (mServer == EServerType.INVALID) {
                // Persisting SANDBOX means later launches read it back instead of hitting this
                // default again.
                setServerType(EServerType.SANDBOX);
            }
        }

        return mServer;
    }

    public void setServerType(EServerType serverType) {
        // The enum's toString() is its constant name, so the value written here is the exact
        // string that valueOf in getServerType parses back.
        mServer = serverType;
        getSharedPreferences(getString(R.string.token_preferences), Context.MODE_PRIVATE).edit().putString(getString(R.string.string_preference_server_mode), mServer.toString()).apply();
    }

    /**
     * Like getServerType, but for a free-form string: the first read loads the stored value, and
     * if that is still the sentinel, "Staging" is saved and cached.
     */
    public String getServerTypeBifrost() {
        if (mServerBifrost == "Invalid") {
            mServerBifrost = getSharedPreferences(getString(R.string.token_preferences), Context.MODE_PRIVATE).getString(getString(R.string.string_preference_server_mode_bifrost), "Invalid");
            // Only the default sentinel triggers the "Staging" fallback; any other stored string
            // is kept as-is.
            if (mServerBifrost == "Invalid") {
                setServerTypeBifrost("Staging");
            }
        }

        return mServerBifrost;
    }

    /**
     * Accepts any string; nothing checks it against a fixed set of names.
     */
    public void setServerTypeBifrost(String serverType) {
        mServerBifrost = serverType;
        // Stored under its own key, so getServerType() never reads this mixed-case name.
        getSharedPreferences(getString(R.string.token_preferences), Context.MODE_PRIVATE).edit().putString(getString(R.string.string_preference_server_mode_bifrost), mServerBifrost).apply();
    }

    /** check if user has completed star review for assessment id, assessmentId */
    public boolean isStarReviewCompleted(String assessmentId) {
        // The key is built by formatting the preference_user_submitted_star_review_id resource
        // with assessmentId, so each assessment has its own flag.
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.token_preferences), Context.MODE_PRIVATE);

        if (null != sharedPreferences) {
            // A missing key reads as false, meaning no review recorded for that assessment.
            return sharedPreferences.getBoolean(getString(R.string.preference_user_submitted_star_review_id, assessmentId), false);
        } else {
            return false;
        }
    }

    /** record whether the user has completed the star review for assessment id, assessmentId */
    public void setStarReviewCompleted(String assessmentId, boolean isComplete) {
        // Writes the same per-assessment key that isStarReviewCompleted reads; isComplete = false
        // overwrites an earlier true.
        getSharedPreferences(getString(R.string.token_preferences), Context.MODE_PRIVATE).edit().putBoolean(getString(R.string.preference_user_submitted_star_review_id, assessmentId), isComplete).apply();
    }

    /**
     * Retreive interface data for a specified key.
     * @param keyString Key to retreive value for
     * @return String interface data
     */
    public String getInterfaceData(String keyString) {
        // Returns the literal string "null", not a Java null, when the key is absent, so callers
        // must compare against "null".
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.token_interface_values), Context.MODE_PRIVATE);

        if (null != sharedPreferences) {
            return sharedPreferences.getString(keyString, "null");
        }

        return "null";
    }

    /**
     * Retrieve interface data for a specified key.
     * @param keyString Key to retrieve value for
     * @return integer interface data
     */
    public int getInterfaceDataInteger(String keyString) {
        // Returns 0 when the key is absent, which cannot be told apart from a stored 0.
        // SharedPreferences.getInt throws ClassCastException if the key holds a String stored by
        // the other overload.
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.token_interface_values), Context.MODE_PRIVATE);

        if (null != sharedPreferences) {
            return sharedPreferences.getInt(keyString, 0);
        }

        return 0;
    }

    /**
     * Store a String value for a specified key.
     * @param keyString key to store value at
     * @param dataString String to store
     */
    public void saveInterfaceData(String keyString, String dataString) {
        // Shares the interface values file with getInterfaceData and the debug flags; an existing
        // value under the same key is overwritten.
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.token_interface_values), Context.MODE_PRIVATE);

        if (null != sharedPreferences) {
            sharedPreferences.edit().putString(keyString, dataString).apply();
        }
    }

    /**
     * Store an integer value for a specified key.
     * @param keyString key to store value at
     * @param dataInteger integer to store
     */
    public void saveInterfaceData(String keyString, int dataInteger) {
        // Stored as an int, so it must be read back with getInterfaceDataInteger rather than
        // getInterfaceData.
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.token_interface_values), Context.MODE_PRIVATE);

        if (null != sharedPreferences) {
            sharedPreferences.edit().putInt(keyString, dataInteger).apply();
        }
    }

    /**
     * Removes the key whichever overload stored it; afterwards the getters return their defaults,
     * "null" or 0.
     */
    public void removeInterfaceData(String keyString) {
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.token_interface_values), Context.MODE_PRIVATE);

        if (null != sharedPreferences) {
            sharedPreferences.edit().remove(keyString).apply();
        }
    }

    /**
     * Check if the user has seen the progress screen.
     *
     * @return true if the user has seen the progress screen.
     */
    @SuppressWarnings("WeakerAccess") public boolean hasUserSeenProgressSelect(final String userId) {
        // The flag is kept per user in the session file, so clearSessionValues, and therefore
        // logout, resets it for every user.
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.token_session_values), Context.MODE_PRIVATE);

        if (null != sharedPreferences) {
            return sharedPreferences.getBoolean(getString(R.string.preference_user_progress_select_seen, userId), false);
        } else {
            return false;
        }
    }

    /**
     * Record that we have shown the progress screen for this user and
     * we shouldn't show it again.
     */
    public void setUserSeenProgressSelect(final String userId) {
        // Only ever writes true; the flag is removed only by clearing the whole session file.
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.token_session_values), Context.MODE_PRIVATE);

        if (null != sharedPreferences) {
            sharedPreferences.edit().putBoolean(getString(R.string.preference_user_progress_select_seen, userId), true).apply();
        }
    }

}
