package com.ei.crypto;

import com.ei.AppTestCase;

import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class EIPreferencesCacheTest extends AppTestCase {

    /** L22: the in-memory cache gives back what was put, while holding names and values encrypted. */
    @Test
    public void valuesKeptEncryptedAndGivenBack() {
        EIPreferencesCache cache = new EIPreferencesCache();
        cache.put("LOGIN", "0612345678");
        cache.put("PASSWD", null);

        assertEquals("0612345678", cache.get("LOGIN"));
        assertTrue(cache.containsKey("PASSWD"));
        assertNull(cache.get("PASSWD"));
        assertFalse(cache.containsKey("USER_INFO"));
        for (String stored : new HashMap<>(cache).keySet()) {
            assertFalse(stored.contains("LOGIN") || stored.contains("PASSWD"));
        }
        assertFalse(new HashMap<>(cache).containsValue("0612345678"));

        assertEquals("0612345678", cache.remove("LOGIN"));
        assertFalse(cache.containsKey("LOGIN"));
    }
}
