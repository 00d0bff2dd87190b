package com.quanoren.auto.commons.util.logging;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

class HDSFormatter extends Formatter {

    private static final String HEADER_FORMAT = "%s\t%s\t";
    private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss,SSS";
    private static final String LINE_FORMAT = "%s%s %s\n";
    private static final String MULTI_LINE_FORMAT = "%s%03d %s\n";
    private static final String CALLER_INFO_FORMAT = "%s line %s [%s]";
    /**
     * Static, so setting it on any instance changes the time zone for every HDSFormatter.
     */
    private static String timeZoneId = null;
    private LinkedList<String> packageStackFilters =
            new LinkedList<String>();
    private String lineDelimiter;

    /**
     * 
     * Create a new instance of the HDSFormatter
     * 
     * @param lineDelimiter
     *        the delimiter to break a log message on, used when iterating
     *        through multiple lines in a logger
     */
    public HDSFormatter(final String lineDelimiter) {
        this.lineDelimiter = lineDelimiter;
    }

    /**
     * 
     * The format method provides the custom formatting required for HDSLog.
     * 
     * @param record
     *        the log record to be formatted
     * @return a formatted log string
     */
    @Override
    public String format(final LogRecord record) {
        String header = getEntryHeader(record);
        return formatEntry(record.getMessage(), header);
    }
    
    /**
     * Add a package to the stack trace filter. Stack frames from these packages
     * are skipped when determining the caller shown in a log entry.
     * 
     * @param packageName
     *        the fully qualified name of the package to be filtered
     */
    
    public void ignorePackageInStackTrace(final String packageName) {
        packageStackFilters.add(packageName);
    }

    private String formatEntry(final String message, final String header) {
        // The delimiter is used as a regex, so metacharacters in it need escaping.
        String[] lines = message.split(getDelimiter());
        String entry = "";

        // Line zero holds the caller info and each non-empty line gets the next number: "x\n\ny"
        // gives lines 000, 001 x, 002 y.
        if (lines.length <= 1) {
            entry = String.format(LINE_FORMAT,
                    header,
                    getCallerInfo(),
                    message);
        } else { // multiline output
            entry = String.format(MULTI_LINE_FORMAT,
                    header,
                    0,
                    getCallerInfo() + ":");

            int count = 1;

            for (String line : lines) {
                if (!line.isEmpty()) {
                    entry += String.format(MULTI_LINE_FORMAT,
                            header,
                            count++,
                            line);
                }
            }
        }

        return entry;
    }

    private String getDelimiter() {
        return lineDelimiter;
    }


    private String getEntryHeader(final LogRecord record) {
        String time = getRecordTimestamp(record);
        return String.format(HEADER_FORMAT, time, record.getLevel());
    }

    private String getRecordTimestamp(final LogRecord record) {
        // A new instance on each call, because SimpleDateFormat is not thread-safe.
        DateFormat date = new SimpleDateFormat(TIMESTAMP_FORMAT);
        if (timeZoneId != null) {
            date.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        }
        
        return date.format(new Date(record.getMillis()));
    }
    
    /**
     * 
     * Set the time zone used by all HDSFormatters instead of the default time zone. 
     * EX: America/Los_Angeles, Europe/London, UTC
     * 
     * @param timeZoneId the identifier of the timezone to use
     */
    public void setTimezoneId(final String timeZoneId) {
        HDSFormatter.timeZoneId = timeZoneId;
    }

    private String getCallerInfo() {
        Thread thisThread = Thread.currentThread();
        StackTraceElement traceElems[] = thisThread.getStackTrace();
        
        boolean hitStackFilter = false;
        int depth = 0;
        // Filters are applied in insertion order, each resuming at the depth left by the previous
        // one.
        for (String packagePath : packageStackFilters) {
            // Walk forward in the stack trace until an element of a filtered
            // package has been hit, then keep skipping while elements still
            // belong to that package. Afterwards depth points at the first
            // element past the filtered frames.
            while (traceElems[depth].getClassName().contains(packagePath)
                    || !hitStackFilter) {
                if (traceElems[depth].getClassName().contains(packagePath)) {
                    hitStackFilter = true;
                }
                ++depth;
            }
        }
        return String.format(CALLER_INFO_FORMAT,
                traceElems[depth].getFileName(),
                traceElems[depth].getLineNumber(),
                thisThread.getName());
    }

}
