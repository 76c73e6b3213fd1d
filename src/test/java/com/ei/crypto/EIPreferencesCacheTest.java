package com.ei.crypto;

import com.ei.AppTestCase;
import com.ei.preferences.EIPreferences;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class EIPreferencesCacheTest extends AppTestCase {

    /** The in-memory cache gives back what was put, while holding names and values encrypted. */
    @Test
    public void valuesKeptEncryptedAndGivenBack() {
        EIPreferencesCache cache = new EIPreferencesCache();
        cache.put("LOGIN", "0612345678");
        // A null value is allowed; the key then exists while get returns null.
        cache.put("PASSWD", null);

        assertEquals("0612345678", cache.get("LOGIN"));
        assertTrue(cache.containsKey("PASSWD"));
        assertNull(cache.get("PASSWD"));
        assertFalse(cache.containsKey("USER_INFO"));
        // Copying into a plain HashMap exposes the stored entries, which must not hold the plain
        // names or values.
        for (String stored : new HashMap<>(cache).keySet()) {
            assertFalse(stored.contains("LOGIN") || stored.contains("PASSWD"));
        }
        assertFalse(new HashMap<>(cache).containsValue("0612345678"));

        assertEquals("0612345678", cache.remove("LOGIN"));
        assertFalse(cache.containsKey("LOGIN"));
    }

    /** A cache first used while no key can be derived (no preferences yet) works once there is one. */
    @Test
    public void cacheWorksOnceTheKeyIsThere() throws Exception {
        // Clears the preferences singleton and the cached key so that no key can be derived. The
        // test then restores the same instance.
        Field instance = EIPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object preferences = instance.get(null);
        KeyProvider.clearCache();
        instance.set(null, null);
        EIPreferencesCache cache = new EIPreferencesCache();
        try {
            // Either outcome is accepted here; what matters is that this same cache works
            // afterwards.
            cache.put("LOGIN", "0612345678");
        } catch (RuntimeException noKey) {
            // Nothing can be encrypted without a key.
        }
        instance.set(null, preferences);

        // The same instance, not a new one, must recover once preferences are back.
        cache.put("LOGIN", "0612345678");
        assertEquals("0612345678", cache.get("LOGIN"));
    }
}
