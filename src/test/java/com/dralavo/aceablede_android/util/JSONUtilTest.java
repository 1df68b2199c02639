/*
 * Pins down how JSONUtil reads and writes org.json values. Absent keys, JSON null, out-of-range
 * indexes and null containers give the text "null", a null object or array, false or 0, or the
 * caller's default. putValueNotNull treats both null and "null" as no value.
 */
package com.dralavo.aceablede_android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The "null" text / null semantics the callers compare against. */
public class JSONUtilTest {

    @Test
    public void absentValuesAndJsonNullReadAsTheNoValueMarkers() {
        JSONObject data = JSONUtil.createObject("{\"s\":\"x\",\"n\":null,\"o\":{\"k\":1},\"a\":[{\"k\":1},null],\"b\":true,\"d\":1.5}");
        assertEquals("x", JSONUtil.getString(data, "s"));
        assertEquals("null", JSONUtil.getString(data, "n"));
        assertEquals("null", JSONUtil.getString(data, "missing"));
        assertEquals("null", JSONUtil.getString(null, "s"));
        // With a default argument, a missing key and a JSON null both give that default rather
        // than the "null" text.
        assertNull(JSONUtil.getString(data, "missing", null));
        assertEquals("def", JSONUtil.getString(data, "n", "def"));

        JSONArray array = JSONUtil.getArray(data, "a");
        // An object element read as a string comes back as JSON text that createObject can parse
        // again, so {"k":1} yields k = 1.
        assertEquals(1, JSONUtil.createObject(JSONUtil.getString(array, 0)).optInt("k"));
        assertEquals("null", JSONUtil.getString(array, 1));
        assertEquals("null", JSONUtil.getString(array, 5));
        // JSON null, an absent key and a non-object value all give a Java null from the object
        // getters, never JSONObject.NULL.
        assertNull(JSONUtil.getJSONObject(array, 1));
        assertNull(JSONUtil.getJSONObject(data, "n"));
        assertNull(JSONUtil.getJSONObject(data, "missing"));
        assertNotNull(JSONUtil.getJSONObject(data, "o"));
        assertNull(JSONUtil.getArray(data, "missing"));
        assertNull(JSONUtil.getArray(null, "a"));

        assertTrue(JSONUtil.getBoolean(data, "b"));
        assertFalse(JSONUtil.getBoolean(data, "missing"));
        assertTrue(JSONUtil.getBoolean(null, "b", true));
        assertEquals(1.5, JSONUtil.getDouble(data, "d"), 0);
        assertEquals(0, JSONUtil.getInt(data, "missing"));

        // Both the text "null" and a Java null give no object, and text holding an object gives no
        // array.
        assertNull(JSONUtil.createObject("null"));
        assertNull(JSONUtil.createObject(null));
        assertNull(JSONUtil.createArray("{}"));
    }

    @Test
    public void putValueKeepsListsAndPutValueNotNullSkipsNoValues() {
        JSONObject data = new JSONObject();
        ArrayList<String> values = new ArrayList<>(Collections.singletonList("a"));
        JSONUtil.putValue(data, "form_values", values);
        // The list must be stored as the very same instance, not converted into a JSONArray.
        assertSame(values, data.opt("form_values"));

        // The "null" text counts as no value, just like a Java null, so neither x nor y is added.
        JSONUtil.putValueNotNull(data, "x", "null");
        JSONUtil.putValueNotNull(data, "y", null);
        JSONUtil.putValueNotNull(data, "z", "v");
        assertFalse(data.has("x"));
        assertFalse(data.has("y"));
        assertEquals("v", JSONUtil.getString(data, "z"));
    }
}
