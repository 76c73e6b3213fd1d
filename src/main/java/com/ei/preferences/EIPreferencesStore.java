/*
 * Stores objects in SharedPreferences as JSON, with both the key and the value encrypted, and
 * keeps the decrypted JSON in an in-memory cache keyed by the plain key. Writes use the keystore
 * 256 scheme where the platform allows and fall back to the derivation 256 scheme. Reads try
 * keystore 256, then derivation 256, then legacy 128, and move an entry found under an older
 * scheme to a newer one. Per-user entries add a Base64 SHA-256 hash of the user id to the key and
 * then follow the same paths. All decrypting reads share one static lock, so two threads never
 * migrate an entry at the same time.
 */
package com.ei.preferences;

import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import com.ei.crypto.EIPreferencesCache;
import com.ei.crypto.Encryption;
import com.ei.crypto.Encryption.Method;
import com.ei.utils.Log;
import com.ei.webservice.json.JSONUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.security.MessageDigest;

import org.acra.ACRA;

public class EIPreferencesStore {
    private static final boolean VERBOSE = false;

    /**
     * Static, so every store instance serialises its decrypt-and-migrate reads on the same lock.
     */
    private static final Object synchronizeObject = new Object();

    /**
     * Maps plain keys to decrypted JSON; a key mapped to null records that nothing is stored for
     * it.
     */
    protected EIPreferencesCache cache = new EIPreferencesCache();

    private EIPreferences eiPreferences;

    public EIPreferencesStore(EIPreferences eiPreferences) {
        this.eiPreferences = eiPreferences;
    }

    private EIPreferences getEiPreferences() {
        return eiPreferences;
    }

    /**
     * Store an object in the preferences (using the json format)
     */
    public boolean storeObject(String key, Object object) {
        try {
            String jsonValue = JSONUtils.getEIGsonParser().toJson(object);
            // Skips the encrypted write when the cache already holds the same JSON for this key,
            // or holds null for a null JSON.
            if (cache.containsKey(key) && ((cache.get(key) == null && jsonValue == null) ||
                    (cache.get(key) != null && cache.get(key).equals(jsonValue)))) {
                Log.d("Cache already up-to-date for: " + key);
                return true;
            }
            String cryptedKey = null;
            String cryptedValue = null;

            // The keystore scheme is tried only from API 23 on; if it gives a null key, or the API
            // is older, the derivation scheme is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Reads find an entry by encrypting the plain key again, so the key encryption
                // must give the same result every time; the value uses a separate method.
                cryptedKey = Encryption.encrypt(key, Method.KEYSTORE_256_ECB);
                cryptedValue = Encryption.encrypt(jsonValue, Method.KEYSTORE_256_CBC);
            }
            
            // Fall back to derivation 256 if the Keystore 256 hasn't worked
            if (cryptedKey == null) {
                cryptedKey = Encryption.encrypt(key, Method.DERIVATION_256_ECB);
                cryptedValue = Encryption.encrypt(jsonValue, Method.DERIVATION_256_CBC);
            }

            getEiPreferences().getEditor().putString(cryptedKey, cryptedValue);
            // apply writes asynchronously, and the cache is filled right after, so reads in the
            // same process see the new JSON at once.
            getEiPreferences().getEditor().apply();

            cache.put(key, jsonValue);
            return true;
        } catch (Exception e) {
            Log.e(e);
        }
        return false;
    }

    public boolean storeUserSpecificObject(String key, String gid, Object object) {
        try {
            // For example, key "profile" becomes "profile" followed by the 44-character Base64
            // SHA-256 hash of the user id; a null gid fails during hashing and the call returns
            // false.
            return storeObject(key + getHashedId(gid), object);
        } catch (Exception e) {
            Log.e(e);
        }
        return false;
    }

    /**
     * Retrieve an object from the preferences (using json format)
     *
     * @return the object stored or null
     */
    public <T> T retrieveObject(String strKey, TypeToken<T> type) {
        if (cache.containsKey(strKey)) {
            Log.d("Cache hit for: " + strKey);
            // A cached null stands for an absent entry, and Gson parses it to null.
            return JSONUtils.getEIGsonParser().fromJson(cache.get(strKey), type.getType());
        }

        try {
            PreferenceEntry entry = retrieveEncryptedValue(strKey);
            // A stored value that could not be decrypted returns null without caching anything, so
            // the next read tries again.
            if (entry.encryptedValue != null && entry.value == null) {
                Log.e("Error decoding : " + entry.encryptedValue + " returned null for key " + strKey);
                return null;
            }
            if (entry.encryptedKey != null && entry.encryptedValue == null) {
                cache.put(strKey, null);
            }

            // For an absent entry the value is null, which Gson parses to null, and that null is
            // cached so later reads skip SharedPreferences.
            T finalResult = JSONUtils.getEIGsonParser().fromJson(entry.value, type.getType());

            cache.put(strKey, entry.value);

            return finalResult;
        } catch (Exception e) {
            Log.e(e);
        }
        return null;
    }

    /**
     * Get a value from the shared preferences. It will try the different encryption method to
     * retrieve the value and if a previous method has a result, the value is then migrate to the
     * latest methode
     */
    private PreferenceEntry retrieveEncryptedValue(String strKey) {
        // Each older scheme is tried only while nothing has been found, and a hit there is
        // migrated before the entry is returned; the returned entry still describes where the
        // value was found.
        synchronized (synchronizeObject) {
            PreferenceEntry entry = retrieveEncryptedValueKeystore256(strKey);

            if (entry.encryptedValue == null) {
                entry = retrieveEncryptedValueDerivation256(strKey);
                migrateToNewerEncryptionSystem(entry);
            }

            if (entry.encryptedValue == null) {
                entry = retrieveEncryptedValueLegacy128ECB(strKey);
                migrateToNewerEncryptionSystem(entry);
            }
            return entry;
        }
    }

    /**
     * Get the value from the shared preferences using the KeyStore_256 algorithm
     * @param strKey the key used to put the value in the shared preferences
     * @return the preference entry representing the value registered
     */
    private PreferenceEntry retrieveEncryptedValueKeystore256(String strKey){
        final String encryptedKey = Encryption.encrypt(strKey, Method.KEYSTORE_256_ECB);
        final String encryptedValue;
        // A null encrypted key means the scheme is unavailable, and it is treated like having no
        // stored value.
        if (encryptedKey != null) {
            encryptedValue = eiPreferences.getSharedPreferences().getString(encryptedKey, null);
        } else {
            encryptedValue = null;
        }

        final String value;
        if (encryptedValue != null) {
            value = Encryption.decrypt(encryptedValue, Method.KEYSTORE_256_CBC);
        } else {
            value = null;
        }
        return new PreferenceEntry(PreferenceEntry.KEYSTORE_256, strKey, value, encryptedKey,
                encryptedValue);
    }

    /**
     * Get the value from the shared preferences using the Derivation_256 algorithm
     * @param strKey the key used to put the value in the shared preferences
     * @return the preference entry representing the value registered
     */
    private PreferenceEntry retrieveEncryptedValueDerivation256(String strKey) {
        final String encryptedKey = Encryption.encrypt(strKey, Method.DERIVATION_256_ECB);
        final String encryptedValue;
        if (encryptedKey != null) {
            encryptedValue = eiPreferences.getSharedPreferences().getString(encryptedKey, null);
        } else {
            encryptedValue = null;
        }

        final String value;
        if (encryptedValue != null) {
            value = Encryption.decrypt(encryptedValue, Method.DERIVATION_256_CBC);
        } else {
            value = null;
        }
        return new PreferenceEntry(PreferenceEntry.DERIVATION_256, strKey, value, encryptedKey,
                encryptedValue);
    }

    /**
     * Get the value from the shared preferences using the LEGACY_128_ECB algorithm
     * @param strKey the key used to put the value in the shared preferences
     * @return the preference entry representing the value registered
     */
    private PreferenceEntry retrieveEncryptedValueLegacy128ECB(String strKey) {
        final String encryptedKey = Encryption.encrypt(strKey, Method.LEGACY_128_ECB);
        final String encryptedValue;
        String value = null;
        if (encryptedKey != null) {
            encryptedValue = eiPreferences.getSharedPreferences().getString(encryptedKey, null);
        } else {
            encryptedValue = null;
        }

        if (encryptedValue != null) {
            try {
                // Legacy decryption also needs the encrypted key; a failure is reported silently
                // and leaves value null, which callers treat as a decoding error.
                value = Encryption.decryptValueLegacy(encryptedValue, encryptedKey);
            } catch (Exception exception) {
                ACRA.getErrorReporter().handleSilentException(exception);
                Log.e(exception);
            }
        }
        return new PreferenceEntry(PreferenceEntry.LEGACY_128, strKey, value, encryptedKey,
                encryptedValue);
    }

    /**
     * Method to migrate an object from a weaker encryption system to a stronger one.
     */
    private void migrateToNewerEncryptionSystem(PreferenceEntry entry) {
        // A derivation or legacy entry moves to keystore 256 when that method is authorized;
        // otherwise only a legacy entry moves, to derivation 256, and a derivation entry stays as
        // it is.
        if ((entry.algo != PreferenceEntry.KEYSTORE_256) &&
                Encryption.isMethodAuthorized(Method.KEYSTORE_256_ECB)) {
            migrateToNewerEncryptionSystem(entry, Method.KEYSTORE_256_ECB, Method.KEYSTORE_256_CBC);
        } else if (entry.algo == PreferenceEntry.LEGACY_128) {
            migrateToNewerEncryptionSystem(entry, Method.DERIVATION_256_ECB,
                    Method.DERIVATION_256_CBC);
        }
    }

    private void migrateToNewerEncryptionSystem(PreferenceEntry entry, Method keyMethod,
            Method valueMethod) {
        // nothing stored, or the stored value could not be decrypted
        if (entry.encryptedValue == null || entry.value == null) {
            return;
        }
        String crypKey = Encryption.encrypt(entry.key, keyMethod);
        String crypValue = Encryption.encrypt(entry.value, valueMethod);

        // Both round-trip checks run before anything is written, so a scheme that cannot read back
        // its own output never replaces a working entry.
        String checkKey = Encryption.decrypt(crypKey, keyMethod);
        if (!entry.key.equals(checkKey)) {
            Exception exception = new Exception("Error while migrating preference, unable to " +
                    "encrypt/decrypt key: " + entry.key + " from original algo: "
                    + entry.getAlgoName() + " with algo: " + keyMethod.name());
            Log.e(exception);
            ACRA.getErrorReporter().handleSilentException(exception);
            return;
        }

        String checkValue = Encryption.decrypt(crypValue, valueMethod);
        if (!entry.value.equals(checkValue)) {
            Exception exception = new Exception("Error while migrating preference, unable to " +
                    "encrypt/decrypt value associated with key: " + entry.key +
                    " from original algo: "
                    + entry.getAlgoName() + " with algo: " + valueMethod.name());
            Log.e(exception);
            ACRA.getErrorReporter().handleSilentException(exception);
            return;
        }

        // commit is synchronous, so the old entry is deleted only after the new one is known to be
        // written; if commit fails, the old entry stays and the next read tries the migration
        // again.
        if (getEiPreferences().getEditor().putString(crypKey, crypValue).commit()) {
            Log.d("Value successfuly migrated to the " + keyMethod.name()
                    + " method, deleting the old key");
            removeObjectFromEncryptedKey(entry.encryptedKey);
        } else {
            Exception exception = new Exception("Error while migrating preference, unable to " +
                    "commit modification for key: " + entry.key);
            ACRA.getErrorReporter().handleSilentException(exception);
        }
    }

    public <T> T retrieveUserSpecificObject(String strKey, String gid, TypeToken<T> type) {
        try {
            return retrieveObject(strKey + getHashedId(gid), type);
        } catch (Exception e) {
            Log.e(e);
        }
        return null;
    }

    /**
     * Remove an object associate a key
     */
    public boolean removeObject(String strKey) {
        try {
            // The cache entry is removed first, so a later read cannot return the removed value
            // from memory.
            cache.remove(strKey);
            SharedPreferences preferences = eiPreferences.getSharedPreferences();

            // An entry is removed under every scheme, so no older copy is read back in its place.
            boolean removed = false;
            final String keystore256Key = Encryption.encrypt(strKey, Method.KEYSTORE_256_ECB);
            if (preferences.contains(keystore256Key)) {
                preferences.edit().remove(keystore256Key).apply();
                removed = true;
            }

            final String derivation256Key = Encryption.encrypt(strKey, Method.DERIVATION_256_ECB);
            if (preferences.contains(derivation256Key)) {
                preferences.edit().remove(derivation256Key).apply();
                removed = true;
            }

            final String legacy128Key = Encryption.encrypt(strKey, Method.LEGACY_128_ECB);
            if (preferences.contains(legacy128Key)) {
                preferences.edit().remove(legacy128Key).apply();
                removed = true;
            }
            // True when any of the three schemes held the key; false when none did or an exception
            // occurred.
            return removed;

        } catch (Exception e) {
            Log.e(e);
        }
        return false;
    }

    private boolean removeObjectFromEncryptedKey(String cryptedKey) {
        try {
            // Returns true whenever no exception is thrown, whatever commit reports.
            getEiPreferences().getEditor().remove(cryptedKey).commit();
            return true;
        } catch (Exception e) {
            Log.e(e);
        }
        return false;
    }

    /**
     * Remove an object associated a key and a specific user gid
     */
    public boolean removeUserSpecificObject(String strKey, String gid) {
        try {
            return removeObject(strKey + getHashedId(gid));
        } catch (Exception e) {
            Log.e(e);
        }

        return false;
    }

    public void clearCache() {
        cache.clear();
    }

    /**
     * Return a SHA-256 hash (Base64) derived from a user gid
     */
    private static String getHashedId(String gid) throws Exception {
        MessageDigest digest;
        digest = MessageDigest.getInstance("SHA-256");
        // getBytes uses the platform default charset; NO_WRAP keeps the 44-character result on one
        // line so it can be appended to a key.
        String result = Base64.encodeToString(digest.digest(gid.getBytes()), Base64.NO_WRAP);
        Log.d("Result hash id " + result);
        return result;
    }

    public void loadInCache(String[] keys) {
        for (String key : keys) {
            // Keys that are already cached are left alone, so this never refreshes a value.
            if (!cache.containsKey(key)) {
                PreferenceEntry entry = retrieveEncryptedValue(key);
                // A missing encrypted key means encryption was unavailable, and a value that
                // failed to decrypt is not cached; both are logged, and a later retrieveObject
                // reads storage again. An absent entry is cached as null.
                if (entry == null || entry.encryptedKey == null || (entry.encryptedValue != null
                        && entry.value == null)) {
                    Log.e("loadincache: error entry null or decryption error for " + key);
                } else {
                    cache.put(key, entry.value);
                }
            }
        }
   }

    /**
     * Describes one lookup: the scheme that found it, the plain and encrypted key, and the
     * encrypted and decrypted value, any of which can be null.
     */
    private static class PreferenceEntry {
        /**
         * Higher numbers are the newer schemes that migration moves toward.
         */
        public static final int LEGACY_128 = 1;
        public static final int DERIVATION_256 = 2;
        public static final int KEYSTORE_256 = 3;

        @Algorithm
        public int algo;
        public String encryptedKey;
        public String encryptedValue;
        public String key;
        public String value;

        public PreferenceEntry(@Algorithm int algo, String key, String value, String cryptedKey,
                String cryptedValue) {
            this.algo = algo;
            this.key = key;
            this.value = value;
            this.encryptedKey = cryptedKey;
            this.encryptedValue = cryptedValue;
        }

        /**
         * Marks algo values in source only and adds no runtime check.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Algorithm {}

        /**
         * Used only to name the scheme in migration error messages.
         */
        public String getAlgoName() {
            switch (algo) {
                case DERIVATION_256:
                    return "DERIVATION_256";

                case KEYSTORE_256:
                    return "KEYSTORE_256";

                case LEGACY_128:
                    return "LEGACY_128";


                default:
                    return "Invalid algo";
            }
        }
    }
}
