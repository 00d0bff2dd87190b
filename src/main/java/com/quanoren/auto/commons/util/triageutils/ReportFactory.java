package com.quanoren.auto.commons.util.triageutils;

/**
 * Lets TestResultSet produce reports without knowing their output format.
 */
public interface ReportFactory
{

    /**
     * Simply creates a new <code>Report</code> object. The object returned is
     * unique across invocations from the same <code>ReportFactory</code> unless
     * it has been implemented to provide alternate behavior.
     * @return A new <code>Report</code> object.
     * @see Report
     */
    public Report create();
}
