package com.quanoren.auto.commons.util;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * These are simple JSON filter utilities for the case that a test wants
 * to filter one JSON response conforming to a fixed schema. For more robust
 * filtering please auto-generate a JSON schema and modify the reference in
 * the request.
 */
public class SimpleJsonFilterUtil {

    private SimpleJsonFilterUtil() {
    }
    
    /**
     * Looks for a key-value pair that has a String value
     * @param keyToMatch key to search for. Its value will be replaced.
     * @param newValue value assigned to keyToMatch
     * @param jsonResponse test json response
     * @return the modified json as a string
     * @throws IllegalStateException if the key does not exist, or the value is not a String
     */
    public static String replaceStringValue(String keyToMatch, String newValue, final String jsonResponse) {
        
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            // get throws JSONException for a missing key, which becomes IllegalStateException
            // below.
            Object existingValue = jsonObject.get(keyToMatch);
            if (!(existingValue instanceof String)) {
                throw new IllegalStateException("Trying to replace an existing String value with a new value that is not a String. newValue: " + newValue);
            }
            
            return SimpleJsonFilterUtil.replaceValueHelper(keyToMatch, newValue, jsonResponse);
        } catch (JSONException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
    
    /**
     * Looks for a key-value pair that has an Integer value
     * @param keyToMatch key to search for. Its value will be replaced.
     * @param newValue value assigned to keyToMatch
     * @param jsonResponse test json response
     * @return the modified json as a string
     * @throws IllegalStateException if the key does not exist, or the value is not an Integer
     */
    public static String replaceIntValue(String keyToMatch, int newValue, final String jsonResponse) {
        
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            Object existingValue = jsonObject.get(keyToMatch);
            // A whole number that is too large to fit an int parses as another type and fails this
            // check.
            if (!(existingValue instanceof Integer)) {
                throw new IllegalStateException("Trying to replace an existing Integer value with a new value that is not an Integer. newValue: " + newValue);
            }
            
            return SimpleJsonFilterUtil.replaceValueHelper(keyToMatch, newValue, jsonResponse);
        } catch (JSONException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
    
    /**
     * Looks for a key-value pair that has a Double value
     * @param keyToMatch key to search for. Its value will be replaced.
     * @param newValue value assigned to keyToMatch
     * @param jsonResponse test json response
     * @return the modified json as a string
     * @throws IllegalStateException if the key does not exist, or the value is not a Double
     */
    public static String replaceDoubleValue(String keyToMatch, double newValue, final String jsonResponse) {
        
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            Object existingValue = jsonObject.get(keyToMatch);
            
            // Whole numbers such as 3 parse as Integer, not Double, so they are rejected here.
            if (!(existingValue instanceof Double)) {
                throw new IllegalStateException("Trying to replace an existing Double value with a new value that is not a Double. newValue: " + newValue);
            }
            
            return SimpleJsonFilterUtil.replaceValueHelper(keyToMatch, newValue, jsonResponse);
        } catch (JSONException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
    
    /**
     * Looks for a key-value pair that has a Boolean value
     * @param keyToMatch key to search for. Its value will be replaced.
     * @param newValue value assigned to keyToMatch
     * @param jsonResponse test json response
     * @return the modified json as a string
     * @throws IllegalStateException if the key does not exist, or the value is not a Boolean
     */
    public static String replaceBooleanValue(String keyToMatch, boolean newValue, final String jsonResponse) {
        
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            Object existingValue = jsonObject.get(keyToMatch);
            
            if (!(existingValue instanceof Boolean)) {
                throw new IllegalStateException("Trying to replace an existing Boolean value with a new value that is not a Boolean. newValue: " + newValue);
            }
            
            return SimpleJsonFilterUtil.replaceValueHelper(keyToMatch, newValue, jsonResponse);
        } catch (JSONException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
        
    /**
     * Replace a key with a new key, but maintain the value of the preexisting key
     * @param keyToMatch key to search for. It will be replaced.
     * @param newKey new key name
     * @param jsonResponse test json response
     * @return the modified json as a string
     * @throws IllegalStateException if the key does not exist
     */
    public static String replaceKey(String keyToMatch, String newKey, String jsonResponse)     
        throws IllegalStateException {
        
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            // The key is removed first and then added back under newKey; if newKey already exists,
            // its value is overwritten.
            Object existingValue = SimpleJsonFilterUtil.deleteKeyValue(keyToMatch, jsonObject);
            jsonObject.put(newKey, existingValue);
            return jsonObject.toString();            
        } catch (JSONException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
    
    /**
     * Remove a key-value from a json response
     * @return the modified json as a string
     * @throws IllegalStateException if the key does not exist
     */
    public static String deleteKeyValue(String keyToMatch, String jsonResponse)     
        throws IllegalStateException {
        
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            SimpleJsonFilterUtil.deleteKeyValue(keyToMatch, jsonObject);
            
            return jsonObject.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
    
    public static String deleteKeyValues(List<String> keysToMatch, String jsonResponse) 
        throws IllegalStateException {
        
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            
            for (String keyToMatch : keysToMatch) {
                // Serialises and reparses for each key. A missing key aborts the whole call, so no
                // partial result is returned.
                jsonObject = new JSONObject(SimpleJsonFilterUtil.deleteKeyValue(keyToMatch, jsonObject.toString()));
            }
                        
            return jsonObject.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
    
    
    /**
     * Checks that the key exists before removing it, so a missing key throws rather than returning
     * null; the removed value is returned.
     */
    private static Object deleteKeyValue(String keyToDelete, JSONObject jsonObject)     
        throws IllegalStateException {
        
        Iterator keyIterator = jsonObject.keys();
        boolean foundKey = false;
        while (keyIterator.hasNext()) {
            Object key = keyIterator.next();
            if (key.equals(keyToDelete)) {
                foundKey = true;
                break;
            }
        }
        
        if (!foundKey) {
            throw new IllegalStateException("Attempting to replace a key that does not exist. Key: " + keyToDelete);
        }
        
        return jsonObject.remove(keyToDelete);
    }
    
    private static String replaceValueHelper(String keyToMatch, Object newValue, final String jsonResponse)     
        throws IllegalStateException {
        
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            // Removing and then putting the key also fails for a missing key, as a second check
            // besides the type check done by the caller.
            Object value = jsonObject.remove(keyToMatch);
            
            if (value == null) {
                throw new IllegalStateException("Attempting to replace a key value pair that does not exist. Key: " + keyToMatch);
            }
            
            jsonObject.put(keyToMatch, newValue);            
            return jsonObject.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
