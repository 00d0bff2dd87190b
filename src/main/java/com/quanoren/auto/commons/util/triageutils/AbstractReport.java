package com.quanoren.auto.commons.util.triageutils;

import java.util.HashMap;
import java.util.Map;

/**
 * An abstract implementation of the <code>Report</code> mechanism. Children of
 * this can create their own <code>Report</code> representation merely by
 * implementing <code>createDocument()</code> and parsing the
 * <code>Map&lt;String, Object&gt;</code> produced.
 *
 */
public abstract class AbstractReport implements Report
{
    /**
     * The object storage area of the <code>AbstractReport</code>. Can be added to
     * by <code>addField()</code>.
     */
    protected Map<String, Object> fields = new HashMap<String, Object>();

    /**
     * Adds a field to the report.
     *
     * @param key   The key value to be accessed by.
     * @param value The Object to be stored.
     * @see Report
     */
    @Override
    public void addField(String key, Object value)
    {
        // A repeated key replaces the earlier value; HashMap also accepts a null key and null
        // values, and its iteration order is unspecified.
        fields.put( key, value );
    }
}
