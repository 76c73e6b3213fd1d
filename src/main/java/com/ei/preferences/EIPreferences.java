/*
 * Keeps app-wide preference and session state. The constructor stores the SharedPreferences, its
 * editor and an EIPreferencesStore in static fields and registers itself as the instance that
 * getInstance returns, so a subclass must be constructed before any static use. Object storage
 * calls are forwarded to the store, which encrypts the entries and caches them. The session is a
 * single end timestamp in milliseconds; the session timers extend it and schedule an alarm for a
 * receiver class that a subclass supplies. Static foreground flags are set by the lifecycle
 * setters, and moving to the background clears the key cache and the value cache.
 */
package com.ei.preferences;

import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import com.ei.EIApplication;
import com.ei.R;
import com.ei.controls.broadcast.EIBroadcastReceiver;
import com.ei.controls.broadcast.EIBroadcastScheduler;
import com.ei.crypto.KeyProvider;
import com.ei.utils.Log;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;

public abstract class EIPreferences {
    public static final int VERSION_TEST = 0;
    public static final String VERSION_TEST_STRING = "test";
    public static final int VERSION_RECETTE = 1;
    public static final String VERSION_RECETTE_STRING = "recette";
    public static final int VERSION_PRODUCTION = 2;
    public static final String VERSION_PRODUCTION_STRING = "production";
    public static final int VERSION_SUBSTITUTION = 3;
    public static final String VERSION_SUBSTITUTION_STRING = "substitution";
    public static final int VERSION_DEVELOPPEMENT = 4;
    public static final String VERSION_DEVELOPPEMENT_STRING = "developpement";

    public static final int VERSION_SPID_TEST = 5;
    public static final String VERSION_SPID_TEST_STRING = "spid_test";
    public static final int VERSION_SPID_RECETTE = 6;
    public static final String VERSION_SPID_RECETTE_STRING = "spid_recette";

    protected static EIPreferences instance;

    protected static SharedPreferences sharedPreferences;

    protected static SharedPreferences.Editor editor;

    protected static EIPreferencesStore store;

    /**
     * Build flavour chosen from the version string resource, holding one of the VERSION_
     * constants; 0 is VERSION_TEST.
     */
    public int version = 0;

    /**
     * Session end in epoch milliseconds; -1 means no session and -2 means forced expiry, and both
     * lie below any current time, so isAuthenticated is false for them.
     */
    protected long dateAuthenticatedUntil = -1;

    private static boolean onPause;
    private static boolean inForeground;

    public void clearSharedPreferences() {
        // commit writes synchronously, then the store's decrypted cache and KeyProvider's cache
        // are emptied so no value stays in memory.
        editor.clear().commit();
        store.cache.clear();
        KeyProvider.clearCache();
    }

    protected EIPreferences(SharedPreferences sharedPreferences) {
        EIPreferences.sharedPreferences = sharedPreferences;

        editor = sharedPreferences.edit();
        store = new EIPreferencesStore(this);

        instance = this;

        // get the version from the application resource
        try {
            // A string outside the seven known names, or a failure while reading the resource,
            // leaves the version at VERSION_TEST.
            String versionString = EIApplication.getResourcesContext().getString(R.string.version);
            if (VERSION_TEST_STRING.equals(versionString)) {
                version = VERSION_TEST;
            } else if (VERSION_RECETTE_STRING.equals(versionString)) {
                version = VERSION_RECETTE;
            } else if (VERSION_PRODUCTION_STRING.equals(versionString)) {
                version = VERSION_PRODUCTION;
            } else if (VERSION_SUBSTITUTION_STRING.equals(versionString)) {
                version = VERSION_SUBSTITUTION;
            } else if (VERSION_DEVELOPPEMENT_STRING.equals(versionString)) {
                version = VERSION_DEVELOPPEMENT;
            } else if (VERSION_SPID_TEST_STRING.equals(versionString)) {
                version = VERSION_SPID_TEST;
            } else if (VERSION_SPID_RECETTE_STRING.equals(versionString)) {
                version = VERSION_SPID_RECETTE;
            } else {
                version = VERSION_TEST;
            }
        } catch (Exception e) {
            Log.e("No explicit version found. Will use Test.");
            version = VERSION_TEST;
        }

        // No authentication by default
        dateAuthenticatedUntil = -1;
    }

    /********************** Background / Foreground ******************/

    public static boolean isOnPause() {
        return onPause;
    }

    public static boolean isInForeground() {
        return inForeground;
    }

    public static void setOnPause(boolean onPause, boolean inBackground) {
        EIPreferences.onPause = onPause;

        // Only the case of neither paused nor backgrounded sets the foreground flag; this method
        // never clears it, and setInBackground does that.
        if (!inBackground && !onPause) {
            Log.v("Background/Foreground - App in foreground");
            EIPreferences.inForeground = true;
        }
    }

    public static void setOnPause(boolean onPause) {
        setOnPause(onPause, false);
    }

    public static void setInBackground(boolean inBackground) {
        Log.v(
                "Background/Foreground - App in " + (inBackground ? "background" : "foreground"));

        // Moving to the background drops the decrypted values and the key material held in memory,
        // so later reads go back to SharedPreferences and decrypt again.
        if (inBackground) {
            KeyProvider.clearCache();
            store.clearCache();
        }

        EIPreferences.inForeground = !inBackground;
    }

    /********************** Getter and Setter **********************************/
    public SharedPreferences.Editor getEditor() {
        return editor;
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public static EIPreferences getInstance() throws NullPreferencesException {
        // Throws until a subclass constructor has run, because only the constructor assigns
        // instance.
        if (instance == null) {
            throw new NullPreferencesException();
        }
        return instance;
    }

    public boolean storeObject(String strKey, Object object) {
        return store.storeObject(strKey, object);
    }

    public boolean storeUserSpecificObject(String strKey, String userId, Object object) {
        return store.storeUserSpecificObject(strKey, userId, object);
    }

    @SuppressWarnings("unchecked")
    public <T extends Serializable> T retrieveObject(String strKey, T defaultValue) {
        T value = store.retrieveObject(strKey, new TypeToken<T>() {
        });
        // A null from the store, which covers a missing entry, a decryption failure or a parse
        // error, is replaced by defaultValue.
        return value != null ? value : defaultValue;
    }

    public <T extends Serializable> T retrieveObject(String strKey, TypeToken<T> type,
                                                     T defaultValue) {
        T t = store.retrieveObject(strKey, type);
        return t != null ? t : defaultValue;
    }

    @SuppressWarnings("unchecked")
    public <T extends Serializable> T retrieveUserSpecificObject(String strKey, String userId,
                                                                 T defaultValue) {
        T value = store.retrieveUserSpecificObject(strKey, userId, new TypeToken<T>() {
        });
        return value != null ? value : defaultValue;
    }

    public <T extends Serializable> T retrieveUserSpecificObject(String strKey, String userId,
                                                                 TypeToken<T> type, T defaultValue) {
        T t = store.retrieveUserSpecificObject(strKey, userId, type);
        return t != null ? t : defaultValue;
    }

    public boolean removeObject(String strKey) {
        return store.removeObject(strKey);
    }

    public boolean removeUserSpecificObject(String strKey, String userId) {
        return store.removeUserSpecificObject(strKey, userId);
    }

    public boolean isSPIDVersion() {
        return version == VERSION_SPID_TEST || version == VERSION_SPID_RECETTE;
    }

    /********************** Abstract Methods **********************************/

    public abstract String getProjectKey();

    public abstract int getSessionLength();

    /********************** Connection/Session **********************************/

    public boolean hasCookies() {
        return CookieManager.getInstance().hasCookies();
    }

    public void initializeSessionTimer() {
        // getSessionLength is added to epoch milliseconds, so it is taken as milliseconds: a
        // length of 900000 ends the session 15 minutes from now.
        dateAuthenticatedUntil = System.currentTimeMillis() + getSessionLength();
        scheduleDisconnection();
    }

    public void updateSessionTimer() {
        // only update if a session is active: one past its end time stays ended until a new login
        if (isAuthenticated()) {
            dateAuthenticatedUntil = System.currentTimeMillis() + getSessionLength();
            scheduleDisconnection();
        }
    }

    private void scheduleDisconnection() {
        // The default receiver is null, so no alarm is scheduled unless a subclass overrides
        // getSessionTimeoutBroadcastReceiver.
        Class<? extends EIBroadcastReceiver> clazz = getSessionTimeoutBroadcastReceiver();
        if (clazz != null) {
            Intent intent = new Intent(EIApplication.getResourcesContext(),
                    clazz);
            EIBroadcastScheduler.scheduleAlarm(intent, dateAuthenticatedUntil);
        }
    }

    /**
     * Cancel the disconnection alarm for the timeout of the session
     *
     */
    protected void cancelDisconnectionAlarm() {
        Class<? extends EIBroadcastReceiver> clazz = getSessionTimeoutBroadcastReceiver();
        if (clazz != null) {
            Intent intent = new Intent(EIApplication.getResourcesContext(),
                    clazz);
            EIBroadcastScheduler.cancelAlarm(intent);
        }
    }

    public boolean isAuthenticated() {
        // The end instant itself still counts as authenticated, since the comparison is >=.
        return dateAuthenticatedUntil >= System.currentTimeMillis();
    }

    public boolean hasExpired() {
        // -1 means a session was never started or was cleaned, and it is not reported as expired;
        // any other past timestamp is, including -2 from setExpired. For example, with now at
        // 1000, an end of 999 gives true and an end of -1 gives false.
        if (dateAuthenticatedUntil != -1) {
            return !isAuthenticated();
        }

        return false;
    }

    public void setExpired() {
        // -2 makes hasExpired return true, unlike -1, while isAuthenticated stays false and
        // updateSessionTimer does nothing.
        dateAuthenticatedUntil = -2;
    }

    public void cleanSession() {
        // Resets to the no-session value, so hasExpired turns false, and drops every WebView
        // cookie.
        dateAuthenticatedUntil = -1;
        CookieManager.getInstance().removeAllCookie();
    }

    public void loadInCache(String[] keys) {
        store.loadInCache(keys);
    }

    /**
     * Subclasses return the receiver class to wake at session end; null turns off both scheduling
     * and cancelling.
     */
    protected Class<? extends EIBroadcastReceiver> getSessionTimeoutBroadcastReceiver() {
        return null;
    }

}
