/*
 * Checks that JSONUtil wraps a JSONArray in a JSONObject, stores values and reads them back by
 * type. It also checks what each getter returns when a key is missing or holds the wrong type.
 */
package com.briretix.hr.q5nfcscanner.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONUtilTest {

    @Test
    public void readsValuesBackAndDefaultsForMissingOrMistypedKeys() {
        // The two-argument form stores the array under the given key; the one-argument form at the
        // next line uses "data".
        JSONObject json = JSONUtil.toJSONObject(new JSONArray().put(1), "cards");
        assertEquals(1, json.optJSONArray("cards").length());
        assertTrue(JSONUtil.toJSONObject(new JSONArray()).has("data"));
        JSONUtil.addToJSONObject(json, "count", 3);
        JSONUtil.addToJSONObject(json, "name", "reader");
        JSONUtil.addToJSONObject(json, "on", true);
        JSONUtil.addToJSONObject(json, "inner", new JSONObject());

        assertEquals(3, JSONUtil.getInt(json, "count"));
        assertEquals("reader", JSONUtil.getString(json, "name"));
        assertTrue(JSONUtil.getBoolean(json, "on"));
        assertEquals(0, JSONUtil.getJSONObject(json, "inner").length());

        // A missing int gives -1, and the three-argument form returns its default when the value,
        // such as "reader", is not an int.
        assertEquals(-1, JSONUtil.getInt(json, "missing"));
        assertEquals(7, JSONUtil.getInt(json, "name", 7));
        // The defaults are: an empty string for a missing string, false for a boolean stored as an
        // int unless a default is given, and null for an object key holding a number.
        assertEquals("", JSONUtil.getString(json, "missing"));
        assertFalse(JSONUtil.getBoolean(json, "count"));
        assertTrue(JSONUtil.getBoolean(json, "name", true));
        assertNull(JSONUtil.getJSONObject(json, "count"));
    }
}
