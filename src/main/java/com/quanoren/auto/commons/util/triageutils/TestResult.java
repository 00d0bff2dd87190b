package com.quanoren.auto.commons.util.triageutils;

/**
 * A <code>TestResult</code> stores a pass result for some piece of test code.
 * </p>
 * The name, start time, end time, pass value, and possible remarks about the test code are stored.
 *
 */
public class TestResult
{
    /**
     * Times are raw values with no unit enforced; both stay 0 until set, and nothing in this class
     * reads them.
     */
    private long start = 0;
    private long end = 0;
    /**
     * A result passes until setFailed is called, and nothing sets it back to true.
     */
    private boolean pass = true;
    private boolean imaged = false;
    private String name;
    private String exception;

    /**
     * Constructs a new <code>TestResult</code> object.
     *
     * @param name The name that this <code>TestResult</code> represents.
     */
    public TestResult( String name )
    {
        this.name = name;
    }

    /**
     * Sets the test start time.
     *
     * @param time The raw time value representing the start of the test.
     */
    public void setStartTime( long time )
    {
        start = time;
    }

    /**
     * Sets the test stop time.
     *
     * @param time The raw time value representing the stop of the test.
     */
    public void setEndTime( long time )
    {
        end = time;
    }

    /**
     * Sets the test result to a catch-all <code>"Test failed!"</code> and
     * unsuccessful.
     */
    public void setFailed()
    {
        // Delegates so that both overloads store the remark and clear the pass flag in the same
        // way.
        setFailed( "Test failed!" );
    }

    /**
     * Sets the test result to unsuccessful.
     *
     * @param exception The remark/exception associated with the test failure.
     */
    public void setFailed( String exception )
    {
        // A null remark is kept as-is, so getException can return null for a failed test.
        this.exception = exception;
        this.pass = false;
    }

    /**
     * Gets the cause of this <code>TestResult</code>'s failure.
     *
     * @return The cause of failure, or "" if the test passed.
     */
    public String getException()
    {
        // While the test passes the stored remark is hidden and "" is returned instead.
        if ( !pass )
        {
            return exception;
        } else
        {
            return "";
        }
    }

    /**
     * Gets this <code>TestResult</code>'s name.
     *
     * @return The name of the test.
     */
    public String getTestName()
    {
        return name;
    }

    /**
     * This is simply a method that tells whether the Test was a disk image
     * test.
     *
     * @return True if this Test was marked as a disk image test.
     */
    public boolean isImaged()
    {
        return imaged;
    }

    /**
     * Sets a flag that is only true if this Test represents a disk image
     * verification test.
     *
     */
    public void setImaged()
    {
        // Only ever sets the flag; nothing in this class clears it.
        this.imaged = true;
    }
}
