package com.quanoren.auto.commons.util.parsers;

import com.quanoren.auto.commons.util.SimpleJsonFilterUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A collection of utilities to help deal with Json Strings.
 *
 */

public class JsonUtils {

    // Let's not allow instantiation of this class even though it's not required, we just don't
    // want it to happen

    private JsonUtils() {
        // Do Nothing
    }

    public static InputStream getJsonStream(String jsonString) {
        // Uses the platform default charset, so non-ASCII content may encode differently on other
        // hosts.
        return new ByteArrayInputStream(jsonString.getBytes());
    }

    public static InputStream getJsonStreamWithoutKey(String key, String jsonString) {
        jsonString = SimpleJsonFilterUtil.deleteKeyValue(key, jsonString);
        return getJsonStream(jsonString);
    }

    public static InputStream getJsonStreamWithoutKeys(List<String> keys, String jsonString) {
        jsonString = SimpleJsonFilterUtil.deleteKeyValues(keys, jsonString);
        return getJsonStream(jsonString);
    }

    /**
     * Throws IllegalArgumentException when the key is missing or the JSON cannot be parsed.
     */
    public static InputStream getJsonStreamWithOnlyKey(String key, String jsonString) throws IllegalArgumentException {

        // Create a list of keys that will be used by getJsonStreamWithOnlyKeys
        List<String> singleKeyList = new ArrayList<>(1);
        singleKeyList.add(key);

        return getJsonStreamWithOnlyKeys(singleKeyList, jsonString);
    }

    @SuppressWarnings("unchecked")
    public static InputStream getJsonStreamWithOnlyKeys(List<String> keys, String jsonString)
            throws IllegalArgumentException {

        JSONObject jsonObject = null;

        try {
            // Parse the JSON string into an object
            jsonObject = new JSONObject(jsonString);

            // Make sure the json string contains the provided keys
            // If one or more of them are missing, the calling code must be made aware of the issue
            for (String key : keys) {
                if (!jsonObject.has(key)) {
                    throw new IllegalArgumentException(
                            "The passed in json string does not contain key " + key);
                }
            }

            // Get the iterator to loop through the json object
            Iterator<String> jsonIterator = jsonObject.keys();
            String keyToCheck;

            // Let's start searching for keys
            while (jsonIterator.hasNext()) {
                keyToCheck = jsonIterator.next();

                // We only care about keys we want to keep. If the one we're looking at isn't in
                // our list we must get rid of it.
                if (!keys.contains(keyToCheck)) {
                    jsonObject.remove(keyToCheck);

                    // Since we had to remove a key from jsonObject, we need to rebuild the
                    // iterator so we can eventually get through the entire json string
                    jsonIterator = jsonObject.keys();
                }
            }
        } catch (JSONException e) {
            // JSONException is wrapped so callers deal with only one unchecked exception type.
            throw new IllegalArgumentException(e.getMessage(), e);
        }

        // Key order in the output follows JSONObject, not the order of the keys list.
        return getJsonStream(jsonObject.toString());
    }

}
