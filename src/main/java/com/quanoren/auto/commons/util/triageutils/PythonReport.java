package com.quanoren.auto.commons.util.triageutils;

import com.quanoren.auto.commons.util.parsers.PythonParser;

/**
 * A <code>Report</code> implementation that uses a PythonParser.
 *
 */
public class PythonReport extends AbstractReport
{
    /**
     * This PythonReport uses the <code>PythonParser</code> class to produce and
     * marshal the Python dictionary representation of the report fields.
     *
     * @see PythonParser
     * @see PythonParser#toPythonDict(java.util.Map)
     */
    @Override
    public String createDocument()
    {
        // A fresh parser is built for each document, so nothing is shared between calls.
        PythonParser parser = new PythonParser();
        // The document reflects the fields at the time of this call; later addField calls change
        // only later documents.
        return parser.toPythonDict( fields );

    }
}
