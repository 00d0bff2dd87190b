package com.quanoren.auto.commons.util.triageutils;

public class StdOutResultPublisher implements ResultPublisher
{

    /**
     * print adds no trailing newline, so consecutive reports run together unless the document ends
     * with one.
     */
    @Override
    public void publish(Report report)
    {
        // print the report's document to standard out
        System.out.print(report.createDocument());
    }
}
