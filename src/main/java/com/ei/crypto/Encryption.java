package com.ei.crypto;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.ei.utils.Log;

import java.nio.charset.Charset;
import java.security.Key;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the data stored in the preferences, with the keys given by
 * {@link KeyProvider} or by the Android KeyStore. All results are Base64 strings (NO_WRAP).
 * ECB methods are deterministic, so that they can encrypt preference names; CBC methods put a
 * random IV in front of the cipher text.
 */
public class Encryption {

    /**
     * Encryption methods, from the oldest to the strongest.
     */
    public enum Method {
        /** AES 128 ECB with the legacy string key of {@link KeyProvider.Legacy128} */
        LEGACY_128_ECB,
        /** AES 256 ECB with the PBKDF2 derived key of KeyProvider.Derivation256 */
        DERIVATION_256_ECB,
        /** AES 256 CBC with the PBKDF2 derived key of KeyProvider.Derivation256 */
        DERIVATION_256_CBC,
        /** AES 256 ECB with a key kept in the Android KeyStore (API 23+) */
        KEYSTORE_256_ECB,
        /** AES 256 CBC with a key kept in the Android KeyStore (API 23+) */
        KEYSTORE_256_CBC
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String KEY_STORE_ALIAS = "EIPreferencesKey";

    /** transformations of the keys held in memory */
    private static final String AES_ECB = "AES/ECB/PKCS5Padding";
    private static final String AES_CBC = "AES/CBC/PKCS5Padding";
    /** transformations of the Android KeyStore keys, which name the padding PKCS7 */
    private static final String AES_ECB_KEY_STORE = "AES/ECB/PKCS7Padding";
    private static final String AES_CBC_KEY_STORE = "AES/CBC/PKCS7Padding";

    private static final int IV_LENGTH = 16;
    private static final int LEGACY_KEY_LENGTH = 16;

    /**
     * Cached after the first successful load. It stays null below API 23 or after a failure, so
     * the next call tries again.
     */
    private static SecretKey keyStoreKey = null;

    /**
     * Encrypt a text with the given method.
     * @param plain the text to encrypt
     * @param method the encryption method
     * @return the encrypted text in Base64, or null on any failure (e.g. key unavailable)
     */
    public static String encrypt(String plain, Method method) {
        // Every failure, including a missing KeyStore key, comes back as null rather than an
        // exception, so callers must check for null.
        try {
            switch (method) {
                case LEGACY_128_ECB:
                    // The string key is hashed by getLegacyKey, which gives the 128-bit key of
                    // this method.
                    return encrypt(KeyProvider.Legacy128.getKey(), plain);
                case DERIVATION_256_ECB:
                    return encryptECB(getDerivationKey(), AES_ECB, plain);
                case DERIVATION_256_CBC:
                    return encryptCBC(getDerivationKey(), AES_CBC, plain);
                case KEYSTORE_256_ECB:
                    return encryptECB(getKeyStoreKey(), AES_ECB_KEY_STORE, plain);
                case KEYSTORE_256_CBC:
                    return encryptCBC(getKeyStoreKey(), AES_CBC_KEY_STORE, plain);
                default:
                    return null;
            }
        } catch (Exception e) {
            Log.e(e);
            return null;
        }
    }

    /**
     * Decrypt a text encrypted with {@link #encrypt(String, Method)}.
     * @param encrypted the encrypted text in Base64
     * @param method the method used to encrypt it
     * @return the plain text, or null on any failure (e.g. wrong key or method)
     */
    public static String decrypt(String encrypted, Method method) {
        try {
            switch (method) {
                case LEGACY_128_ECB:
                    return decrypt(KeyProvider.Legacy128.getKey(), encrypted);
                case DERIVATION_256_ECB:
                    return decryptECB(getDerivationKey(), AES_ECB, encrypted);
                case DERIVATION_256_CBC:
                    return decryptCBC(getDerivationKey(), AES_CBC, encrypted);
                case KEYSTORE_256_ECB:
                    return decryptECB(getKeyStoreKey(), AES_ECB_KEY_STORE, encrypted);
                case KEYSTORE_256_CBC:
                    return decryptCBC(getKeyStoreKey(), AES_CBC_KEY_STORE, encrypted);
                default:
                    return null;
            }
        } catch (Exception e) {
            Log.e(e);
            return null;
        }
    }

    /**
     * Legacy encryption: AES 128 ECB with a key made from a string (the first 128 bits of its
     * SHA-256). Deterministic, so it can encrypt preference names.
     * @param key the string the key is made from
     * @param plain the text to encrypt
     * @return the encrypted text in Base64
     * @throws Exception on any cipher failure
     */
    public static String encrypt(String key, String plain) throws Exception {
        return encryptECB(getLegacyKey(key), AES_ECB, plain);
    }

    /**
     * Legacy decryption of a text encrypted with {@link #encrypt(String, String)}.
     * @param key the string the key is made from
     * @param encrypted the encrypted text in Base64
     * @return the plain text
     * @throws Exception on any cipher failure, e.g. a wrong key
     */
    public static String decrypt(String key, String encrypted) throws Exception {
        return decryptECB(getLegacyKey(key), AES_ECB, encrypted);
    }

    /**
     * Decrypt a value stored with the {@link Method#LEGACY_128_ECB} method: the value is encrypted
     * with the legacy key salted with the encrypted preference name.
     * @param encryptedValue the encrypted value
     * @param encryptedKey the encrypted name of the preference holding the value
     * @return the plain value
     * @throws Exception on any key or cipher failure
     */
    public static String decryptValueLegacy(String encryptedValue, String encryptedKey) throws Exception {
        return decrypt(KeyProvider.Legacy128.getKey(encryptedKey), encryptedValue);
    }

    /**
     * @param method an encryption method
     * @return true if the method can be used on this device: the KeyStore methods need API 23 and
     * a KeyStore key, the other methods are always available
     */
    public static boolean isMethodAuthorized(Method method) {
        switch (method) {
            case KEYSTORE_256_ECB:
            case KEYSTORE_256_CBC:
                // This may create the KeyStore key as a side effect, so asking whether the method
                // is allowed also prepares it.
                return getKeyStoreKey() != null;
            default:
                return true;
        }
    }

    private static Key getDerivationKey() {
        return new SecretKeySpec(KeyProvider.Derivation256.getKey(), "AES");
    }

    private static Key getLegacyKey(String key) throws Exception {
        // SHA-256 always gives 32 bytes. Keeping the first 16 makes an AES-128 key from a string
        // of any length, including an empty one.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8));
        return new SecretKeySpec(Arrays.copyOf(hash, LEGACY_KEY_LENGTH), "AES");
    }

    /**
     * Returns the AES 256 key of the Android KeyStore, creating it on first use. It allows ECB and
     * CBC without randomized encryption, so that ECB stays deterministic.
     * @return the key, or null below API 23 or when the KeyStore is unavailable
     */
    private static synchronized SecretKey getKeyStoreKey() {
        // Synchronized, so two threads can't both generate the key under the same alias.
        if (keyStoreKey == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                keyStoreKey = loadOrCreateKeyStoreKey();
            } catch (Exception e) {
                Log.e(e);
            }
        }
        return keyStoreKey;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static SecretKey loadOrCreateKeyStoreKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        // The Android KeyStore must be loaded with a null parameter before it can be queried.
        keyStore.load(null);
        if (keyStore.containsAlias(KEY_STORE_ALIAS)) {
            // The existing key is reused so that values encrypted earlier can still be decrypted.
            // Generating under the same alias would replace it.
            return (SecretKey) keyStore.getKey(KEY_STORE_ALIAS, null);
        }

        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                ANDROID_KEY_STORE);
        // The block modes and padding must cover the transformations used above, or Cipher.init
        // rejects the key. Non-randomized encryption is needed both for ECB and for passing a
        // caller-made IV to CBC.
        keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_STORE_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_ECB, KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setKeySize(256)
                .setRandomizedEncryptionRequired(false)
                .build());
        return keyGenerator.generateKey();
    }

    private static String encryptECB(Key key, String transformation, String plain) throws Exception {
        // ECB uses no IV, so the same text and key always give the same output. Encrypted
        // preference names can then be looked up again.
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // NO_WRAP leaves out line breaks; decoding must use the same flag.
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(UTF8)), Base64.NO_WRAP);
    }

    private static String decryptECB(Key key, String transformation, String encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), UTF8);
    }

    /**
     * The result is the random IV followed by the cipher text.
     */
    private static String encryptCBC(Key key, String transformation, String plain) throws Exception {
        // 16 bytes is the AES block size, the IV length CBC requires.
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);

        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plain.getBytes(UTF8));

        // For example, 5 bytes of text pad to one 16-byte block. The result is then 16 + 16 = 32
        // bytes, which is 44 Base64 characters.
        byte[] result = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    private static String decryptCBC(Key key, String transformation, String encrypted) throws Exception {
        // Data shorter than the 16-byte IV makes the second copyOfRange throw, which decrypt turns
        // into null.
        byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);

        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, key,
                new IvParameterSpec(Arrays.copyOfRange(data, 0, IV_LENGTH)));
        return new String(cipher.doFinal(Arrays.copyOfRange(data, IV_LENGTH, data.length)), UTF8);
    }
}
