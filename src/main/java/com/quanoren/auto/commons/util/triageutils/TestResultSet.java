package com.quanoren.auto.commons.util.triageutils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.LinkedList;
import java.util.List;

/**
 * A <code>TestResultSet</code> stores named results for a collection of test code,
 * along with any failures thrown by a test suite, and turns them into a
 * <code>Report</code> created by its <code>ReportFactory</code>.
 *
 */
public class TestResultSet
{
    /**
     * Results keep the order they were added, and that order reaches the report.
     */
    private List<TestResult> results = new LinkedList<TestResult>();
    private ReportFactory factory;
    private List<Throwable> suiteFailureList = new LinkedList<Throwable>();

    /**
     * Constructs a new <code>TestResultSet</code>.
     *
     * @param factory The factory used to create the generated <code>Report</code>.
     */
    public TestResultSet( ReportFactory factory )
    {
        // The factory is not checked here; a null one only fails later, in generateReport.
        this.factory = factory;
    }

    /**
     * This <code>reset()</code> method clears this <code>TestResultSet</code> of
     * all prior test results.
     */
    public void reset()
    {
        results.clear();
        suiteFailureList.clear();
    }

    /**
     * This <code>addTestResult(TestResult)</code> method adds a
     * <code>TestResult</code> object to the result set.
     *
     * @param testResult The <code>TestResult</code> to add to the set
     */
    public void addTestResult( TestResult testResult )
    {
        results.add( testResult );
    }

    /**
     * This <code>addSuiteFailure(Throwable)</code> method adds an exception thrown
     * by a test suite to the result set.
     *
     * @param thrown The throwable that caused the suite to fail.
     */
    public void addSuiteFailure( Throwable thrown )
    {
        suiteFailureList.add( thrown );
    }

    /**
     * Generates a <code>Report</code>, using the set <code>ReportFactory</code>,
     * from the contents of this <code>TestResultSet</code>.
     *
     * @return The <code>Report</code> generated.
     * @see ReportFactory
     * @see Report
     */
    public Report generateReport()
    {
        Report report = factory.create();
        // The live results list is handed over rather than a copy, so adding results or calling
        // reset afterwards changes what an unpublished report holds.
        report.addField( "results", this.results );
        // The suiteFailure key appears only when at least one suite failure was recorded, so an
        // empty failure list is never reported.
        if ( suiteFailureList.size() > 0 )
        {
            report.addField( "suiteFailure", getFailureStringList() );
        }
        return report;
    }

    private List<String> getFailureStringList()
    {
        List<String> failures = new LinkedList<String>();
        for ( Throwable failure : suiteFailureList )
        {
            // Throwables become stack-trace strings, so the report holds text rather than
            // exception objects.
            failures.add( getStackTrace( failure ) );
        }
        return failures;
    }

    private String getStackTrace( Throwable failure )
    {
        Writer trace = new StringWriter();
        // Printing into the StringWriter gathers the whole trace, including causes, as a single
        // string; since the writer is in memory, nothing needs flushing or closing.
        failure.printStackTrace( new PrintWriter( trace ) );
        return trace.toString();
    }
}
