/*
 * Supplies a new PythonReport on each create call, so no instance is shared.
 */
package com.quanoren.auto.commons.util.triageutils;

public class PythonReportFactory implements ReportFactory
{

    @Override
    public Report create()
    {
        return new PythonReport();
    }
}
