/*
 * Keeps string pairs in a HashMap only in encrypted form, using Triple DES keyed by
 * KeyProvider.TripleDES. Each overridden accessor first calls init() to create any missing
 * ciphers, then encrypts the caller's key with the deterministic ECB cipher and Base64 (NO_WRAP)
 * so that the same plaintext key always finds the same entry. put stores values as Base64 of an
 * 8-byte CBC IV followed by ciphertext, and get and remove split that form apart to decrypt.
 * Inherited members that are not overridden, such as keySet or entrySet, see only the encrypted
 * strings.
 */
package com.ei.crypto;

import android.util.Base64;

import com.ei.utils.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

/**
 * A HashMap wrapper that encrypts keys and values. Keys use ECB so that equal keys map to equal
 * entries; values use CBC with the IV stored in front of the ciphertext.
 * 
 */
@SuppressWarnings("serial")
public class EIPreferencesCache extends HashMap<String, String> {
    /**
     * Lock held by every overridden accessor, since they share the four Cipher instances and the
     * CBC ones are re-initialised on each call.
     */
    private final Object synchronizeObject = new Object();

    /**
     * Created lazily by init(). The ECB pair is bound to the key once, while the CBC pair gets its
     * key and IV per call.
     */
    private Cipher CBCEncryptCipher = null, ECBEncryptCipher = null, CBCDecryptCipher = null,
            ECBDecryptCipher = null;

    /**
     * Fills in only the fields still null, so repeated calls are cheap. When an ECB init() fails,
     * the field is reset to null so the next call tries again. A failed getInstance never assigns
     * the field.
     */
    private void init() {
        if (ECBEncryptCipher == null) {
            try {
                ECBEncryptCipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");

                ECBEncryptCipher.init(Cipher.ENCRYPT_MODE, KeyProvider.TripleDES.getKey());
            } catch (NoSuchAlgorithmException e) {
                Log.e(e);
            } catch (NoSuchPaddingException e) {
                Log.e(e);
            } catch (InvalidKeyException e) {
                Log.e(e);
                ECBEncryptCipher = null;
            }
        }

        if (CBCEncryptCipher == null) {
            try {
                CBCEncryptCipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            } catch (NoSuchAlgorithmException e) {
                Log.e(e);
            } catch (NoSuchPaddingException e) {
                Log.e(e);
            }
        }

        if (ECBDecryptCipher == null) {
            try {
                ECBDecryptCipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");

                ECBDecryptCipher.init(Cipher.DECRYPT_MODE, KeyProvider.TripleDES.getKey());
            } catch (NoSuchAlgorithmException e) {
                Log.e(e);
            } catch (NoSuchPaddingException e) {
                Log.e(e);
            } catch (InvalidKeyException e) {
                Log.e(e);
                ECBDecryptCipher = null;
            }
        }

        if (CBCDecryptCipher == null) {
            try {
                CBCDecryptCipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            } catch (NoSuchAlgorithmException e) {
                Log.e(e);
            } catch (NoSuchPaddingException e) {
                Log.e(e);
            }
        }
    }

    @Override
    public boolean containsKey(Object key) {
        // The lookup works only because ECB gives identical ciphertext for identical input, so
        // re-encrypting the probe reproduces the stored map key. Crypto failures yield false.
        synchronized (this.synchronizeObject) {
            String secureKey;
            init();
            try {
                secureKey = Base64.encodeToString(
                        this.ECBEncryptCipher.doFinal(key.toString().getBytes()), Base64.NO_WRAP);
                return super.containsKey(secureKey);
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }

            return false;
        }
    }

    @Override
    public String get(Object key) {
        synchronized (this.synchronizeObject) {
            init();
            try {
                // Key bytes come from toString() in the platform default charset and must match
                // what put encoded.
                String secureKey = Base64.encodeToString(
                        this.ECBEncryptCipher.doFinal(key.toString().getBytes()), Base64.NO_WRAP);
                // Null here means either an absent key or a key stored with a null value.
                String result = super.get(secureKey);
                if (result == null) {
                    return null;
                }
                else {
                    byte[] originalResult = Base64.decode(result, Base64.NO_WRAP);
                    // The first 8 bytes are the IV, because the DESede block size is 8. For
                    // example, "abc" pads to one 8-byte block, giving 16 bytes in total and 24
                    // Base64 characters.
                    this.CBCDecryptCipher.init(Cipher.DECRYPT_MODE, KeyProvider.TripleDES.getKey(),
                            new IvParameterSpec(Arrays.copyOfRange(originalResult, 0, 8)));
                    return new String(this.CBCDecryptCipher.doFinal(Arrays.copyOfRange(originalResult, 8,
                            originalResult.length)));
                }
            } catch (BadPaddingException e) {
                Log.e(e);
            } catch (IllegalBlockSizeException e) {
                Log.e(e);
            } catch (InvalidKeyException e) {
                Log.e(e);
            } catch (InvalidAlgorithmParameterException e) {
                Log.e(e);
            }

            // Reached after any crypto exception, so callers cannot tell a failure from a missing
            // key.
            return null;
        }
    }

    @Override
    public String put(String key, String value) {
        synchronized (this.synchronizeObject) {
            init();
            try {
                String secureKey = Base64.encodeToString(
                        this.ECBEncryptCipher.doFinal(key.getBytes()), Base64.NO_WRAP);
                String result;
                // A null value is kept as a null entry under the encrypted key, not encrypted.
                if (value == null) {
                    result = null;
                }
                else {
                    // Initialising without an IV makes the cipher pick a fresh random IV each
                    // time, which getIV() then reads back.
                    this.CBCEncryptCipher.init(Cipher.ENCRYPT_MODE, KeyProvider.TripleDES.getKey());
                    byte[] finalResult = this.CBCEncryptCipher.doFinal(value.getBytes());
                    byte[] iv = this.CBCEncryptCipher.getIV();

                    // Layout is IV then ciphertext, matching the 0..8 split in get and remove.
                    byte[] c = new byte[finalResult.length + iv.length];
                    System.arraycopy(iv, 0, c, 0, iv.length);
                    System.arraycopy(finalResult, 0, c, iv.length, finalResult.length);

                    result = Base64.encodeToString(c, Base64.NO_WRAP);
                }

                // The returned previous value is the stored Base64 IV-plus-ciphertext form, not
                // plaintext.
                return super.put(secureKey, result);
            } catch (BadPaddingException e) {
                Log.e(e);
            } catch (IllegalBlockSizeException e) {
                Log.e(e);
            } catch (InvalidKeyException e) {
                Log.e(e);
            }

            return null;
        }
    }

    @Override
    public String remove(Object key) {
        synchronized (this.synchronizeObject) {
            init();
            try {
                String secureKey = Base64.encodeToString(
                        this.ECBEncryptCipher.doFinal(key.toString().getBytes()), Base64.NO_WRAP);
                // The entry is removed before decryption, so if decryption fails the entry is gone
                // and null is returned.
                String result = super.remove(secureKey);

                if (result == null) {
                    return null;
                }
                else {
                    // Same IV-prefix decoding as get, including the 8-byte split.
                    byte[] originalResult = Base64.decode(result, Base64.NO_WRAP);

                    this.CBCDecryptCipher.init(Cipher.DECRYPT_MODE, KeyProvider.TripleDES.getKey(),
                            new IvParameterSpec(Arrays.copyOfRange(originalResult, 0, 8)));

                    return new String(this.CBCDecryptCipher.doFinal(Arrays.copyOfRange(originalResult, 8,
                            originalResult.length)));
                }
            } catch (BadPaddingException e) {
                Log.e(e);
            } catch (IllegalBlockSizeException e) {
                Log.e(e);
            } catch (InvalidKeyException e) {
                Log.e(e);
            } catch (InvalidAlgorithmParameterException e) {
                Log.e(e);
            }

            return null;
        }
    }
}
