/*
 * Exercises the string-level JSON edits in SimpleJsonFilterUtil and the stream helpers in
 * JsonUtils against one fixed document. Each edit takes JSON text and returns JSON text, so
 * results are parsed back with org.json before a single key is checked. In the refused cases, the
 * edit helpers must throw IllegalStateException and the only-key stream helper must throw
 * IllegalArgumentException.
 */
package com.quanoren.auto.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

import com.quanoren.auto.commons.util.data.DataUtils;
import com.quanoren.auto.commons.util.parsers.JsonUtils;

public class SimpleJsonFilterUtilTest {

    /**
     * Keys s, i, d, b and o hold a string, an int, a double, a boolean and a nested object, so
     * each replace call has a key of matching type and another of the wrong type.
     */
    private static final String JSON = "{\"s\":\"text\",\"i\":3,\"d\":1.5,\"b\":true,\"o\":{\"inner\":[1,2]}}";

    private static JSONObject json(String text) {
        return new JSONObject(text);
    }

    @Test
    public void replacesAndDeletesValuesOfEachType() {
        assertEquals("new", json(SimpleJsonFilterUtil.replaceStringValue("s", "new", JSON)).getString("s"));
        assertEquals(7, json(SimpleJsonFilterUtil.replaceIntValue("i", 7, JSON)).getInt("i"));
        assertEquals(2.25, json(SimpleJsonFilterUtil.replaceDoubleValue("d", 2.25, JSON)).getDouble("d"), 0);
        assertEquals(false, json(SimpleJsonFilterUtil.replaceBooleanValue("b", false, JSON)).getBoolean("b"));
        // Renaming o carries its whole nested value along, so the array element at index 1 is
        // still 2 under the new key, and the old key is gone.
        JSONObject renamed = json(SimpleJsonFilterUtil.replaceKey("o", "nested", JSON));
        assertEquals(2, renamed.getJSONObject("nested").getJSONArray("inner").getInt(1));
        assertEquals(false, renamed.has("o"));
        assertEquals(false, json(SimpleJsonFilterUtil.deleteKeyValue("o", JSON)).has("o"));
        // Deleting three of the five keys leaves d and b, hence a length of 2 with d still 1.5.
        JSONObject kept = json(SimpleJsonFilterUtil.deleteKeyValues(Arrays.asList("s", "i", "o"), JSON));
        assertEquals(2, kept.length());
        assertEquals(1.5, kept.getDouble("d"), 0);
    }

    @Test
    public void aMissingKeyOrAValueOfTheWrongTypeIsRefused() {
        // Each lambda breaks one rule: a replace whose value type differs from the stored one, an
        // absent key, a list with one absent key among present ones, or text that isn't JSON.
        // Every call must throw IllegalStateException; if one returns, fail throws an
        // AssertionError that this catch does not swallow.
        for (Runnable bad : Arrays.<Runnable>asList(
                () -> SimpleJsonFilterUtil.replaceStringValue("i", "x", JSON),
                () -> SimpleJsonFilterUtil.replaceIntValue("d", 1, JSON),
                () -> SimpleJsonFilterUtil.replaceDoubleValue("i", 1.0, JSON),
                () -> SimpleJsonFilterUtil.replaceBooleanValue("s", true, JSON),
                () -> SimpleJsonFilterUtil.replaceStringValue("missing", "x", JSON),
                () -> SimpleJsonFilterUtil.deleteKeyValue("missing", JSON),
                () -> SimpleJsonFilterUtil.deleteKeyValues(Arrays.asList("s", "missing"), JSON),
                () -> SimpleJsonFilterUtil.replaceKey("missing", "x", JSON),
                () -> SimpleJsonFilterUtil.deleteKeyValue("s", "{not json"))) {
            try {
                bad.run();
                fail("accepted");
            } catch (IllegalStateException expected) {
            }
        }
    }

    @Test
    public void jsonStreamsWithAndWithoutKeys() throws Exception {
        // The plain stream gives back the input byte for byte, so the text compares equal without
        // being parsed.
        assertEquals(JSON, read(JsonUtils.getJsonStream(JSON)));
        assertEquals(false, json(read(JsonUtils.getJsonStreamWithoutKey("s", JSON))).has("s"));
        // Removing s and o from five keys leaves three.
        assertEquals(3, json(read(JsonUtils.getJsonStreamWithoutKeys(Arrays.asList("s", "o"), JSON))).length());
        // Keeping only i yields exactly this compact one-key text, so no spacing or other keys may
        // be added.
        assertEquals("{\"i\":3}", read(JsonUtils.getJsonStreamWithOnlyKey("i", JSON)));
        assertEquals(2, json(read(JsonUtils.getJsonStreamWithOnlyKeys(Arrays.asList("i", "b"), JSON))).length());
        try {
            JsonUtils.getJsonStreamWithOnlyKey("missing", JSON);
            fail("accepted a missing key");
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * Reads the whole stream into bytes and decodes them as UTF-8 so results can be compared as
     * strings.
     */
    private static String read(InputStream stream) throws Exception {
        return new String(DataUtils.streamToByteArray(stream), "UTF-8");
    }
}
