/*
 * Builds a TestResultSet through a PythonReportFactory with one passing result, one failed and
 * imaged result, and a suite failure. The report is printed by StdOutResultPublisher, captured
 * through TestSupport.printed and parsed with Gson. After reset, the report has no results and no
 * suiteFailure key.
 */
package com.quanoren.auto.commons.util.triageutils;

import com.quanoren.auto.commons.TestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.google.gson.Gson;

public class TestResultSetTest {

    @Test
    public void resultsArePublishedAsAPythonReport() throws Exception {
        TestResultSet set = new TestResultSet(new PythonReportFactory());
        TestResult passed = new TestResult("passes");
        passed.setStartTime(1);
        passed.setEndTime(2);
        TestResult failed = new TestResult("fails");
        failed.setFailed("boom");
        failed.setImaged();
        set.addTestResult(passed);
        set.addTestResult(failed);
        set.addSuiteFailure(new IllegalStateException("suite broke"));

        // The captured output is the whole JSON document, so it parses directly into a Map.
        String printed = TestSupport.printed(() -> new StdOutResultPublisher().publish(set.generateReport()));

        Map<?, ?> report = new Gson().fromJson(printed, Map.class);
        List<?> results = (List<?>) report.get("results");
        assertEquals(2, results.size());
        Map<?, ?> first = (Map<?, ?>) results.get(0);
        assertEquals("passes", first.get("name"));
        // Flags come through as the strings "True" and "False", not as JSON booleans.
        assertEquals("True", first.get("pass"));
        Map<?, ?> second = (Map<?, ?>) results.get(1);
        assertEquals("False", second.get("pass"));
        assertEquals("True", second.get("imaged"));
        assertEquals("boom", second.get("exception"));
        // A result that never failed reports an empty string, not null.
        assertEquals("", passed.getException());
        List<?> suiteFailure = (List<?>) report.get("suiteFailure");
        assertTrue(suiteFailure.get(0).toString().startsWith("java.lang.IllegalStateException: suite broke"));

        set.reset();
        // createDocument gives the report text directly, without publishing it.
        Map<?, ?> afterReset = new Gson().fromJson(set.generateReport().createDocument(), Map.class);
        assertTrue(((List<?>) afterReset.get("results")).isEmpty());
        // With no suite failures the key is left out entirely rather than holding an empty list.
        assertFalse(afterReset.containsKey("suiteFailure"));
    }
}
