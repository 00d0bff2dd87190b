package com.quanoren.auto.commons.util.triageutils;

/**
 * A basic interface that defines a report. A report is a miscellaneous set of
 * objects and data that define results in a standard way. Fields are added and
 * the <code>Report</code> generates a String that can be dumped to a file or
 * standard output.
 *
 */
public interface Report
{

    /**
     * A method that adds a field to the <code>Report</code>. The report stores
     * these fields internally. Fields are stored by String so the report can
     * properly display them and then methods in the implementation to retrieve
     * them.
     *
     * @param key   The key to be used later to access this field.
     * @param value The object associated with the field.
     */
    public void addField(String key, Object value);

    /**
     * Produces a String appropriate for visual inspection of the contents of the
     * <code>TestResultSet</code>.
     *
     * @return A pretty-print or parsable String representation of the
     * contents of the <code>TestResultSet</code>.
     */
    public String createDocument();
}
