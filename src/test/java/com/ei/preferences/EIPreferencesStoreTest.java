package com.ei.preferences;

import com.ei.AppTestCase;
import com.ei.crypto.Encryption;
import com.ei.crypto.KeyProvider;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class EIPreferencesStoreTest extends AppTestCase {

    /**
     * The anonymous subclass keeps String as the type argument at run time, which the store needs
     * in order to decode the value it reads back.
     */
    private static final TypeToken<String> STRING = new TypeToken<String>() {
    };

    /** A preference is written, stored with its name and value encrypted, and read back. */
    @Test
    public void preferenceStoredEncryptedAndReadBack() throws Exception {
        EIPreferences preferences = EIPreferences.getInstance();
        assertTrue(preferences.storeObject("test.LOGIN", "0612345678"));

        // Every entry in the file is checked, so neither the name nor the number may appear in
        // clear under any key.
        for (Map.Entry<String, ?> entry : preferences.getSharedPreferences().getAll().entrySet()) {
            assertFalse(entry.getKey().contains("LOGIN"));
            assertFalse(String.valueOf(entry.getValue()).contains("0612345678"));
        }
        // A new store has an empty cache, so the value is decrypted from the preference file.
        EIPreferencesStore store = new EIPreferencesStore(preferences);
        assertEquals("0612345678", store.retrieveObject("test.LOGIN", STRING));
        assertEquals("0612345678", preferences.retrieveObject("test.LOGIN", ""));

        // The read that follows uses a fresh store, so an entry left in the file cannot be hidden
        // by the cache of `store`.
        assertTrue(store.removeObject("test.LOGIN"));
        assertNull(new EIPreferencesStore(preferences).retrieveObject("test.LOGIN", STRING));
    }

    /** A value stored with the legacy cipher is read and moved to the newer one. */
    @Test
    public void legacyValueMigratedOnRead() throws Exception {
        EIPreferences preferences = EIPreferences.getInstance();
        String legacyKey = storeLegacyPassword(preferences);

        assertEquals("azerty12", new EIPreferencesStore(preferences).retrieveObject("test.PASSWD", STRING));
        // The legacy entry is gone after one read, so the value was moved rather than copied.
        assertFalse(preferences.getSharedPreferences().contains(legacyKey));
        assertTrue(preferences.getSharedPreferences().contains(
                Encryption.encrypt("test.PASSWD", Encryption.Method.DERIVATION_256_ECB)));
        // A second fresh store finds the value under the newer key alone.
        assertEquals("azerty12", new EIPreferencesStore(preferences).retrieveObject("test.PASSWD", STRING));
    }

    /** A key with a legacy copy, stored again before any read, stays removed once removed. */
    @Test
    public void removedKeyLeavesNoOlderCopy() throws Exception {
        EIPreferences preferences = EIPreferences.getInstance();
        storeLegacyPassword(preferences);
        // The legacy entry is still in the file here, next to the newer one. A read falls back to
        // the legacy entry, as the test above shows, so removal has to clear both or "azerty12"
        // would come back.
        assertTrue(preferences.storeObject("test.PASSWD", "qwerty34"));

        assertTrue(preferences.removeObject("test.PASSWD"));
        assertNull(new EIPreferencesStore(preferences).retrieveObject("test.PASSWD", STRING));
    }

    /** Stores the password "azerty12" as the legacy cipher kept it; returns its key. */
    private static String storeLegacyPassword(EIPreferences preferences) throws Exception {
        String legacyKey = Encryption.encrypt("test.PASSWD", Encryption.Method.LEGACY_128_ECB);
        // The legacy value is JSON text, hence the inner quotes. Its cipher key is derived from
        // the encrypted name, not from the plain one.
        String legacyValue = Encryption.encrypt(KeyProvider.Legacy128.getKey(legacyKey), "\"azerty12\"");
        preferences.getEditor().putString(legacyKey, legacyValue).commit();
        return legacyKey;
    }
}
