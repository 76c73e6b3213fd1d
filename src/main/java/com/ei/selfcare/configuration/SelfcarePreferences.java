/*
 * Keeps the app's settings and session data in one private SharedPreferences file, reached through
 * a lazily created singleton. createInstance(Context) must run before any static getter or setter;
 * until then getInstance throws NullPreferencesException, which each accessor catches and logs.
 * Getters then return a fixed fallback (empty string, null, false, or true for notification
 * flags), and setters drop the write. Reads and writes go through the inherited retrieveObject and
 * storeObject, and each read passes a default for an absent key. loadOldCompatPreferences copies
 * the login, password and remember flag from an older preferences file into this store and then
 * empties that file.
 */
package com.ei.selfcare.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ei.crypto.Encryption;
import com.ei.preferences.EIPreferences;
import com.ei.preferences.NullPreferencesException;
import com.ei.selfcare.bo.InfosUtilisateur.User;
import com.ei.utils.Log;
import com.google.gson.reflect.TypeToken;

/**
 * Subclass of EIPreferences that supplies the project key and session length to the base class and
 * wraps each key in a static getter/setter pair.
 */
public class SelfcarePreferences extends EIPreferences {
    /**
     * Public names for three notification categories; their on/off flags live under the matching
     * NOTIFICATION_TYPE_n_ENABLED keys below.
     */
    public static final String NOTIFICATION_TYPE_1_NAME = "alertoffre";
    public static final String NOTIFICATION_TYPE_2_NAME = "alertservices";
    public static final String NOTIFICATION_TYPE_3_NAME = "alertoperateur";

    public static final String PREF_FILE_NAME = "SELFCARE";

    /**
     * Keys are full literal strings, so changing any of them makes values already stored under the
     * old string unreachable, and reads fall back to their defaults.
     */
    public static final String HAS_VALIDATED_TERMS_AND_CONDITIONS = "com.ei.spidster.configuration.SelfcarePrefsUtils.HAS_VALIDATED_TERMS_AND_CONDITIONS";
    private static final String NOTIFICATION_TYPE_1_ENABLED = "com.ei.spidster.configuration.SelfcarePrefsUtils.NOTIFICATION_TYPE_1_ENABLED";
    private static final String NOTIFICATION_TYPE_2_ENABLED = "com.ei.spidster.configuration.SelfcarePrefsUtils.NOTIFICATION_TYPE_2_ENABLED";
    private static final String NOTIFICATION_TYPE_3_ENABLED = "com.ei.spidster.configuration.SelfcarePrefsUtils.NOTIFICATION_TYPE_3_ENABLED";
    private static final String DEVICE_ID = "com.ei.spidster.configuration.SelfcarePrefsUtils.DEVICE_ID";
    private static final String OVERRIDE_ROOT_URL = "com.ei.spidster.configuration.SelfcarePrefsUtils.OVERRIDE_ROOT_URL";
    private static final String USER_INFO = "com.ei.spidster.configuration.SelfcarePrefsUtils.USER_INFO";
    private static final String DIAGNOSIS_ALREADY_RUN = "com.ei.spidster.configuration.SelfcarePrefsUtils.DIAGNOSIS_ALREADY_RUN";
    private static final String BACKGROUND_DCNX = "com.ei.spidster.configuration.SelfcarePrefsUtils.BACKGROUND_DCNX";
    private static final String STAY_CONNECTED = "com.ei.spidster.configuration.SelfcarePrefsUtils.STAY_CONNECTED";
    private static final String REMEMBER_PASSWD = "com.ei.spidster.configuration.SelfcarePrefsUtils.REMEMBER_PASSWD";
    private static final String PASSWD = "com.ei.spidster.configuration.SelfcarePrefsUtils.PASSWD";
    private static final String LOGIN = "com.ei.spidster.configuration.SelfcarePrefsUtils.LOGIN";
    private static final String LAST_IMSI = "com.ei.spidster.configuration.SelfcarePrefsUtils.LAST_IMSI";

    /**
     * 10 * 60 * 1000 = 600000, which is ten minutes if read as milliseconds.
     */
    private static final int SESSION_LENGTH = 10 * 60 * 1000;

    /**
     * Name and seed for the older preferences file, used only by loadOldCompatPreferences.
     */
    private static final String COMPAT_OLD_PREFERENCES_NAME = "SuiviConso";
    private static final String COMPAT_ENCRYPTION_SEED = "COMPAT_SEED_PLACEHOLDER";

    /**
     * Cached singleton, set once by createInstance and kept for the life of the process.
     */
    private static SelfcarePreferences spidsterPreferences;

    protected SelfcarePreferences(SharedPreferences sharedPreferences) {
        super(sharedPreferences);
    }

    /**
     * The first call assigns the inherited static sharedPreferences and builds the instance; later
     * calls ignore their context and return the same object.
     */
    public static SelfcarePreferences createInstance(Context context) {
        if (spidsterPreferences == null) {
            sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
            spidsterPreferences = new SelfcarePreferences(sharedPreferences);
        }
        return spidsterPreferences;
    }

    /**
     * Throws until createInstance has run at least once.
     */
    public static SelfcarePreferences getInstance() throws NullPreferencesException {
        if (spidsterPreferences == null) throw new NullPreferencesException();
        return spidsterPreferences;
    }

    @Override
    public String getProjectKey() {
        return "PROJECT_KEY_PLACEHOLDER";
    }

    @Override
    public int getSessionLength() {
        return SESSION_LENGTH;
    }

    /**
     * Returns "" both for an unset key and when the singleton is missing, so callers cannot tell
     * these apart.
     */
    public static String getLastIMSI() {
        try {
            return getInstance().retrieveObject(LAST_IMSI, "");
        } catch (NullPreferencesException e) {
            Log.e(e);
            return "";
        }
    }

    /**
     * A null argument is stored as "", so it reads back the same as an unset key.
     */
    public static void setLastIMSI(String lastIMSI) {
        try {
            getInstance().storeObject(LAST_IMSI, lastIMSI == null ? "" : lastIMSI);
        } catch (NullPreferencesException e) {
            Log.e(e);
        }
    }

    public static String getLogin() {
        try {
            return getInstance().retrieveObject(LOGIN, "");
        } catch (NullPreferencesException e) {
            Log.e(e);
            return "";
        }
    }

    /**
     * Unlike setLastIMSI, the argument is passed to storeObject as given, without a null check.
     */
    public static void setLogin(String login) {
        try {
            getInstance().storeObject(LOGIN, login);
        } catch (NullPreferencesException e) {
            Log.e(e);
        }
    }

    public static String getPasswd() {
        try {
            return getInstance().retrieveObject(PASSWD, "");
        } catch (NullPreferencesException e) {
            Log.e(e);
            return "";
        }
    }

    public static void setPasswd(String passwd) {
        try {
            getInstance().storeObject(PASSWD, passwd);
        } catch (NullPreferencesException e) {
            Log.e(e);
        }
    }

    /**
     * Defaults to false, so remembering the password is off until something stores true.
     */
    public static boolean isRememberPasswd() {
        try {
            return getInstance().retrieveObject(REMEMBER_PASSWD, Boolean.FALSE).booleanValue();
        } catch (NullPreferencesException e) {
            Log.e(e);
            return false;
        }
    }

    public static void setRememberPasswd(Boolean remember) {
        try {
            getInstance().storeObject(REMEMBER_PASSWD, remember);
        } catch (NullPreferencesException e) {
            Log.e(e);
        }
    }

    public static boolean isStayConnected() {
        try {
            return getInstance().retrieveObject(STAY_CONNECTED, Boolean.FALSE).booleanValue();
        } catch (NullPreferencesException e) {
            Log.e(e);
            return false;
        }
    }

    public static void setStayConnected(Boolean stayConnected) {
        try {
            getInstance().storeObject(STAY_CONNECTED, stayConnected);
        } catch (NullPreferencesException e) {
            Log.e(e);
        }
    }

    public static void setBackgroundDcnx(Boolean backgroundDcnx) {
        try {
            getInstance().storeObject(BACKGROUND_DCNX, backgroundDcnx);
        } catch (NullPreferencesException e) {
            Log.e(e);
        }
    }

    /**
     * Defaults to false when the key is absent or the singleton is missing.
     */
    public static boolean isBackgroundDcnx() {
        try {
            return getInstance().retrieveObject(BACKGROUND_DCNX, Boolean.FALSE).booleanValue();
        } catch (NullPreferencesException e) {
            Log.e(e);
            return false;
        }
    }

    /**
     * Reads false until setDiagnosisAlreadyRun stores true, so a fresh install reports that no
     * diagnosis has run.
     */
    public static boolean isDiagnosisAlreadyRun() {
        try {
            return getInstance().retrieveObject(DIAGNOSIS_ALREADY_RUN, Boolean.FALSE).booleanValue();
        } catch (NullPreferencesException e) {
            Log.e(e);
            return false;
        }
    }

    public static void setDiagnosisAlreadyRun(Boolean diagnosisAlreadyRun) {
        try {
            getInstance().storeObject(DIAGNOSIS_ALREADY_RUN, diagnosisAlreadyRun);
        } catch (NullPreferencesException e) {
            Log.e(e);
        }
    }

    /**
     * The anonymous TypeToken subclass captures the generic type User so Gson can rebuild the
     * stored object; the result is null when nothing is stored or the singleton is missing.
     */
    public static User getUserInfo() {
        try {
            return getInstance().retrieveObject(USER_INFO, new TypeToken<User>() {
            }, null);
        } catch (NullPreferencesException e) {
            Log.e(e);
            return null;
        }
    }

    /**
     * Stores the whole User object under one key, so each call replaces the previous user
     * entirely.
     */
    public static void setUserInfo(User userInfo) {
        try {
            SelfcarePreferences.getInstance().storeObject(USER_INFO, userInfo);
        } catch (NullPreferencesException e) {
            Log.e(e);
        }
    }

    /**
     * The cast gives the null default the type String so the compiler picks the overload and
     * infers a String result; null means no override is stored.
     */
    public static String getOverrideRootUrl() {
        try {
            return getInstance().retrieveObject(OVERRIDE_ROOT_URL, (String) null);
        } catch (NullPreferencesException e) {
            Log.e(e);
            return null;
        }
    }

    public static void setOverrideRootUrl(String overrideRootUrl) {
        try {
            getInstance().storeObject(OVERRIDE_ROOT_URL, overrideRootUrl);
        } catch (NullPreferencesException e) {
            Log.e(e);
        }
    }

    /**
     * Returns null rather than "" when no id is stored, unlike the login and password getters.
     */
    public static String getDeviceId() {
        try {
            return getInstance().retrieveObject(DEVICE_ID, (String) null);
        } catch (NullPreferencesException e) {
            Log.e(e);
            return null;
        }
    }

    public static void setDeviceId(String value) {
        try {
            getInstance().storeObject(DEVICE_ID, value);
        } catch (NullPreferencesException e) {
            Log.e(e);
        }
    }

    /**
     * Notification flags default to true, so notifications count as enabled until turned off, and
     * also when the singleton is missing.
     */
    public static boolean isNotificationType1Enabled() {
        try {
            return getInstance().retrieveObject(NOTIFICATION_TYPE_1_ENABLED, Boolean.valueOf(true)).booleanValue();
        } catch (NullPreferencesException e) {
            Log.e(e);
            return true;
        }
    }

    /**
     * The primitive boolean is autoboxed before storing, so the getter's Boolean read matches it.
     */
    public static void setNotificationType1Enabled(boolean enabled) {
        try {
            getInstance().storeObject(NOTIFICATION_TYPE_1_ENABLED, enabled);
        } catch (NullPreferencesException e) {
            Log.e(e);
        }
    }

    public static boolean isNotificationType2Enabled() {
        try {
            return getInstance().retrieveObject(NOTIFICATION_TYPE_2_ENABLED, Boolean.valueOf(true)).booleanValue();
        } catch (NullPreferencesException e) {
            Log.e(e);
            return true;
        }
    }

    public static void setNotificationType2Enabled(boolean enabled) {
        try {
            getInstance().storeObject(NOTIFICATION_TYPE_2_ENABLED, enabled);
        } catch (NullPreferencesException e) {
            Log.e(e);
        }
    }

    public static boolean isNotificationType3Enabled() {
        try {
            return getInstance().retrieveObject(NOTIFICATION_TYPE_3_ENABLED, Boolean.valueOf(true)).booleanValue();
        } catch (NullPreferencesException e) {
            Log.e(e);
            return true;
        }
    }

    public static void setNotificationType3Enabled(boolean enabled) {
        try {
            getInstance().storeObject(NOTIFICATION_TYPE_3_ENABLED, enabled);
        } catch (NullPreferencesException e) {
            Log.e(e);
        }
    }

    /**
     * Defaults to false, so terms count as not accepted until validateTermsAndConditions has run.
     */
    public static boolean hasValidatedTermsAndConditions() {
        try {
            return getInstance().retrieveObject(HAS_VALIDATED_TERMS_AND_CONDITIONS, Boolean.valueOf(false)).booleanValue();
        } catch (NullPreferencesException e) {
            Log.e(e);
            return false;
        }
    }

    /**
     * Only ever writes true, so this method cannot withdraw an acceptance.
     */
    public static void validateTermsAndConditions() {
        try {
            getInstance().storeObject(HAS_VALIDATED_TERMS_AND_CONDITIONS, true);
        } catch (NullPreferencesException e) {
            Log.e(e);
        }
    }

    /**
     * The setters called here go through getInstance, so createInstance must run first; otherwise
     * the migrated values are logged and dropped while the old file is still cleared.
     */
    public static void loadOldCompatPreferences(Context context) {
        SharedPreferences compatSharedPreferences = context.getSharedPreferences(COMPAT_OLD_PREFERENCES_NAME, Context.MODE_PRIVATE);
        String obfuscatedUsername = compatSharedPreferences.getString("ENCRYPTED_USER_NAME", null);
        // An absent or empty entry is skipped, leaving any login already stored here untouched.
        if (!TextUtils.isEmpty(obfuscatedUsername)) {
            try {
                // Decryption failures land in the catch below, so a bad username does not stop the
                // password and flag from migrating.
                String username = Encryption.decrypt(COMPAT_ENCRYPTION_SEED, obfuscatedUsername);
                // An empty decrypted result is also skipped rather than stored as an empty login.
                if (!TextUtils.isEmpty(username)) {
                    setLogin(username);
                }
            } catch (Exception e) {
                Log.e(e);
            }
        }

        // The password follows the same path as the username, in its own try block so the two
        // succeed or fail independently.
        String obfuscatedPassword = compatSharedPreferences.getString("ENCRYPTED_PASSWORD", null);
        if (!TextUtils.isEmpty(obfuscatedPassword)) {
            try {
                String password = Encryption.decrypt(COMPAT_ENCRYPTION_SEED, obfuscatedPassword);
                if (!TextUtils.isEmpty(password)) {
                    setPasswd(password);
                }
            } catch (Exception e) {
                Log.e(e);
            }
        }

        try {
            // Only an entry present in the old file is copied, so a remember setting already stored
            // here stays when the old file has none.
            if (compatSharedPreferences.contains("SAVE_PASSWORD")) {
                boolean remember = compatSharedPreferences.getBoolean("SAVE_PASSWORD", false);
                setRememberPasswd(remember);
            }
        } catch (Exception e) {
            Log.e(e);
        }

        // Every step above catches its own exceptions, so this clear always runs; a later call
        // then finds an empty old file and changes nothing. apply writes the clear asynchronously.
        compatSharedPreferences.edit().clear().apply();
    }
}
