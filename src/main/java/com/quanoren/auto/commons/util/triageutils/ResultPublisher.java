package com.quanoren.auto.commons.util.triageutils;

public interface ResultPublisher
{ 
    /**
     * This method publishes the contents of the <code>Report</code> object, but 
     * it may not produce it in the same representation. It can translate to other
     * representations, such as dumping to disk (for archival) or fed to a 
     * messaging server (for monitoring and interprocess communication).
     *
     * @param report The <code>Report</code> object to publish the contents of.
     */
    public void publish(Report report);
}
