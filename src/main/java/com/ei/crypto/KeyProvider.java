package com.ei.crypto;

import android.content.SharedPreferences;
import android.util.Base64;

import com.ei.EIApplication;
import com.ei.preferences.EIPreferences;
import com.ei.preferences.NullPreferencesException;
import com.ei.utils.Log;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.PBEKeySpec;

/**
 * This class with it's children provides the key stuff necessary for encrypting data and/or
 * Encrypted SharedPrefs
 */
public class KeyProvider {
    /** user key preference identifier */
    private final static String USER_KEY_KEY = "je`S_WP;zXm//7b";
    private final static String LISA_KEY = "=?Yp4+`ag;{FG=J";

    /**
     * Provides a DESede key built from the PBKDF2 derived key.
     */
    public static class TripleDES {
        /**
         * Builds a new key object on every call from the cached derived bytes. DESedeKeySpec uses
         * the first 24 of the 32 derived bytes. Returns null on any failure, including a null
         * derived key.
         */
        public static SecretKey getKey() {
            try {
                SecretKeyFactory factory = SecretKeyFactory.getInstance("DESede");
                return factory
                        .generateSecret(new DESedeKeySpec(
                                KeyProvider.Derivation256.getKey()));
            } catch (InvalidKeySpecException e) {
                e.printStackTrace();
                return null;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return null;
            } catch (InvalidKeyException e) {
                e.printStackTrace();
                return null;
            } catch (NullPointerException e) {
                e.printStackTrace();
                return null;
            }
        }

    }

    /**
     * Derives a 256 bit key with PBKDF2WithHmacSHA1.
     */
    protected static class Derivation256 {
        private static final String PASSWORD_BASE = LISA_KEY;

        /** preference identifier of the persisted uuid used in the password */
        private final static String UUID_KEY = "%wv+?x#t@3+ye&f";

        private static final String SALT_KEY = "<-{+`:-;?]~@]~({";

        /** PBKDF2 iteration count */
        private static final int ITERATIONS = 1024;

        /** derived key length in bits */
        private static final int KEY_LENGTH = 256;

        @SuppressWarnings("ConstantConditions")
        public static byte[] getKey() {
            // Derived once and cached until clearCache, since PBKDF2 with 1024 iterations is
            // costly to repeat on every cipher init.
            if (key == null) {
                byte[] salt = getSalt();
                try {
                    SecretKeyFactory factory = SecretKeyFactory
                            .getInstance("PBKDF2WithHmacSHA1");
                    // 256 bits gives 32 bytes. If the password or salt is null, the
                    // NullPointerException is caught and key stays null, so a later call tries
                    // again.
                    key = factory.generateSecret(
                            new PBEKeySpec(getPassword().toCharArray(),
                                    salt, ITERATIONS, KEY_LENGTH))
                            .getEncoded();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (InvalidKeySpecException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            // May be null when derivation failed.
            return key;
        }

        private static byte[] key = null;

        private static String PASSWORD = null;

        /**
         * This creates the "password" used to generate the cipher key. It is composed of a fixed
         * base key, the osId, the EIPreferences project key, and a uuid persisted to a shared pref
         */
        @SuppressWarnings("ConstantConditions")
        private static String getPassword() {
            // Cached after the first successful build. Changing the os id, the project key or the
            // stored uuid changes the derived key, and then data encrypted earlier no longer
            // decrypts. A null uuid is appended as the text "null".
            if (PASSWORD == null) {
                try {
                    PASSWORD = PASSWORD_BASE
                            + PhoneFingerprinting.getOsId(EIApplication.getResourcesContext())
                            + EIPreferences.getInstance()
                            .getProjectKey() + getUUID();
                } catch (NullPreferencesException e) {
                    Log.e(e);
                }

            }

            return PASSWORD;
        }

        /**
         * Returns the 32 byte random salt persisted in the shared preferences, generating and
         * storing it on first use.
         */
        private static byte[] getSalt() {
            byte[] salt = null;
            try {
                SharedPreferences sharedPreferences = EIPreferences.getInstance().getSharedPreferences();
                String saltString = sharedPreferences.getString(SALT_KEY, null);
                if (saltString == null) {
                    // 32 random bytes are made only once. After that the stored value is reused,
                    // so the derived key stays stable across restarts.
                    salt = new byte[32];
                    SecureRandom random = new SecureRandom();
                    random.nextBytes(salt);
                    String encodedSalt = Base64.encodeToString(salt, Base64.NO_WRAP);
                    // apply writes in the background, but later reads in the same process already
                    // see the new value.
                    sharedPreferences.edit().putString(SALT_KEY, encodedSalt).apply();
                }
                else {
                    salt = Base64.decode(saltString, Base64.NO_WRAP);
                }
            } catch (NullPreferencesException e) {
                Log.e(e);
            }

            // Null when the preferences are unavailable.
            return salt;
        }

        /**
         * Returns a random uuid persisted in the shared preferences, generating and storing it on
         * first use. Returns null if the preferences are unavailable.
         */
        private static String getUUID() {
            try {
                SharedPreferences sharedPreferences = EIPreferences.getInstance().getSharedPreferences();
                String uuid = sharedPreferences.getString(UUID_KEY, null);
                if (uuid == null) {
                    uuid = UUID.randomUUID().toString();
                    // Losing this value changes the password and therefore the key.
                    sharedPreferences.edit().putString(UUID_KEY, uuid).apply();
                }

                return uuid;
            } catch (NullPreferencesException e) {
                Log.e(e);
            }

            return null;
        }
    }

    @Deprecated
    public static class Legacy128 {
        /** base of the key used to encrypt and decrypt the user key */
        private final static String USER_KEY_ENCODING_KEY = "=?Yp4+`ag;{FG=J";

        /**
         * Get a key for encrypting local data.
         *
         * @return the user key encoding key followed by the 128 bit user key in the form of a
         * string of comma separated bytes
         * @throws Exception on any key or preference failure
         */
        public static String getKey() throws Exception {
            // The result is the encoding key text followed by the user key text, with no
            // separator.
            return getUserKeyEncodingKey() + getUserKey();
        }

        /**
         * Returns the legacy key with the given salt appended.
         *
         * @return the legacy key followed by the salt
         *
         * @throws Exception on any key or preference failure
         */
        public static String getKey(String salt) throws Exception {
            return getKey() + salt;
        }

        /**
         * Retrieve the user key from the local shared preferences, or generate a new user key if
         * one does not exist.
         *
         * @return the user key
         * @throws Exception on any key or preference failure
         */
        private static String getUserKey() throws Exception {
            // The preference name is the encrypted USER_KEY_KEY, built the same way as in
            // generateUserKey. Both places must stay in step or the stored key is never found.
            String encryptedKey = EIPreferences.getInstance()
                    .getSharedPreferences().getString(
                            Encryption.encrypt(getUserKeyEncodingKey(),
                                    USER_KEY_KEY), null);

            // we haven't been initialised yet, so create and store a new user key
            if (encryptedKey == null) {
                Log.v("Generating new user key");
                return generateUserKey();
            }

            // decrypt the existing key
            return Encryption.decrypt(getUserKeyEncodingKey(), encryptedKey);
        }

        /**
         * Generate a key for encrypting and decrypting the user key. This depends on a composition
         * of the os id and project key
         *
         * @return a key for encrypting and decrypting the user key
         * @throws Exception NoSuchAlgorithmException's, UnsupportedEncodingException's, etc
         */
        private static String getUserKeyEncodingKey()
                throws Exception {
            return USER_KEY_ENCODING_KEY
                    + PhoneFingerprinting.getOsId(EIApplication.getResourcesContext())
                    + EIPreferences.getInstance()
                    .getProjectKey();
        }

        /**
         * If there is no user key found in the shared preferences then generate a new one
         *
         * @return the user key
         * @throws Exception NoSuchAlgorithmException's, UnsupportedEncodingException's, etc
         */
        private static String generateUserKey() throws Exception {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(128, new SecureRandom());
            SecretKey key = keyGenerator.generateKey();
            // Arrays.toString gives text like "[12, -5, ...]" for the 16 bytes. This text, not the
            // raw bytes, is the user key.
            String userKey = Arrays.toString(key.getEncoded());

            // encrypt user key with key specific to this os and project keys
            String encryptedKey = Encryption.encrypt(getUserKeyEncodingKey(),
                    userKey);

            // persist key in local shared preferences
            EIPreferences.getInstance()
                    .getEditor()
                    .putString(
                            Encryption.encrypt(getUserKeyEncodingKey(),
                                    USER_KEY_KEY), encryptedKey);
            // commit writes synchronously, so the key is stored before it is returned.
            EIPreferences.getInstance().getEditor().commit();

            return userKey;
        }
    }

    /**
     * Clears the cached derived key and password.
     */
    public static void clearCache() {
        // The next getKey derives the key again. EIPreferencesCache ciphers that are already
        // initialised keep the key they were given.
        Derivation256.key = null;
        Derivation256.PASSWORD = null;
    }
}
