package com.quanoren.auto.commons.util.logging;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Path;
import java.util.Date;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * 
 * The HDSLog class is an extension of Java's Logger running with Java Util
 * Logging. Log format and level are able to be customized using this class.
 * <p>
 * Example use:
 * 
 * <pre> 
 * Path logPath = Paths.get(HDSLog.getLogFileName("myTest"));
 *  
 * public void myTest() {
 *     // Initialize a new logger
 *    HDSLog logger = HDSLog.setupHDSLogger("myTest", logPath);
 *    
 *    logger.setLevel(Level.INFO);
 *    
 *    // Redirect logs from threads whose names start with "JUnit"
 *    Path junitFile = logPath.resolveSibling("junit");
 *    logger.redirectLoggingForThread("JUnit", junitFile);
 *
 *    // finer-level message
 *    logger.finer("that function returned the value 3.14159");
 * }
 * </pre> 
 * </p>
 * 
 */
public class HDSLog extends Logger implements LoggingInterface {

    private static final String JAVA_LOGGING_PACKAGE = 
            "java.util.logging";
    private static final String LINE_DELIMITER = "\n";
    private FilterFactory filterFactory = new HDSFilterFactory();
    
    /**
     * 
     * Private constructor to block use of the generic HDSLog constructor
     * 
     * @param loggerName the name of the logger to create
     * @param level the {@link java.util.logging.Level Level} for the
     *         {@link java.util.logging.Logger Logger}
     */
    
    private HDSLog(final String loggerName, final Level level) {
        // Passing null means the logger uses no resource bundle.
        super(loggerName, null);
        setLevel(level);
        // Records go only to this logger's own handlers and never reach the root console handler.
        setUseParentHandlers(false);
    }
   
    /**
     * 
     * @return a reasonably configured {@link java.util.logging.FileHandler FileHandler}
     * 
     * @param logFilePath the file system {@link Path} to write log output to
     * @throws SecurityException if it is not possible to create a log file 
     *         because security is enabled
     * @throws IOException if it is not possible to open the logFilePath
     *         {@link Path} for writing to
     */

    public FileHandler getFileHandler(final Path logFilePath) throws 
            SecurityException, IOException {
        // Plain FileHandler with this logger's current level; later calls to setLevel do not
        // change it.
        FileHandler fileHandler = new FileHandler(logFilePath.toString());
        fileHandler.setLevel(this.getLevel());
        return fileHandler;
    }
    
    /**
     * 
     * Redirects log messages whose source class name contains the given path
     * to the provided file path
     * 
     * @param filterPath
     *        the {@link Path} of the class from which logs should be redirected
     * @param redirectFilePath
     *        the {@link Path} of the file to redirect logs to
     * @throws SecurityException
     *         if a security manager exists and if the caller does not have
     *         java.util.logging.LoggingPermission("control").
     * @throws IOException
     *         if there are IO problems opening the files.
     */

    public void redirectLoggingForPath(final Path filterPath,
            final Path redirectFilePath) throws SecurityException, IOException {
        Filter pathFilter = filterFactory.getPathFilter(filterPath);
        redirectLogging(redirectFilePath, pathFilter);
    }
    /**
     * 
     * Redirects log messages with thread names starting with the provided thread prefix to the file specified
     * by the provided path
     * 
     * @param threadPrefix
     *        the thread prefix to match with the threads thread names
     * @param redirectFilePath
     *        the {@link Path} of the file to redirect logs to
     * @throws SecurityException
     *         if a security manager exists and if the caller does not have
     *         java.util.logging.LoggingPermission("control").
     * @throws IOException
     *         if there are IO problems opening the files.
     */

    public void redirectLoggingForThread(final String threadPrefix,
            final Path redirectFilePath) throws SecurityException, IOException {
        Filter threadFilter = filterFactory.getThreadFilter(threadPrefix);
        redirectLogging(redirectFilePath, threadFilter);
    }	
    
    /**
     * Sets the filter factory to determine which filters to use when redirecting logs
     * 
     * @param filterFactory
     *        the filter factory to determine which filters to use when redirecting logs
     */
     
    public void setFilterFactory(final FilterFactory filterFactory) {
        this.filterFactory = filterFactory;
    }

    /**
     * @param message Log a message at a custom level.
     */
    @Override
    public void test(final String message) {
    	log(HDSLogLevel.TEST, message);
    }

    /**
     * @param format Log a message at a custom level.
     * @param args Log a message at a custom level.
     */
    @Override
    public void test(String format, Object... args) {
        // Using String.format means a literal '%' in a message without args must be written as
        // "%%".
        log(HDSLogLevel.TEST, String.format(format, args));
    }

    /**
     * @param format The format of the log to be written
     * @param args   The arguments to be formatted
     */
    @Override
    public void severe(final String format, final Object... args) {
        log(HDSLogLevel.SEVERE, String.format(format, args));
    }

    /**
     * @param format The format of the log to be written
     * @param args   The arguments to be formatted
     */
    @Override
    public void warning(final String format, final Object... args) {
        log(HDSLogLevel.WARNING, String.format(format, args));
    }

    /**
     * @param format The format of the log to be written
     * @param args   The arguments to be formatted
     */
    @Override
    public void info(final String format, final Object... args) {
        log(HDSLogLevel.INFO, String.format(format, args));
    }

    /**
     * @param format The format of the log to be written
     * @param args   The arguments to be formatted
     */
    @Override
    public void fine(final String format, final Object... args) {
        log(HDSLogLevel.FINE, String.format(format, args));
    }

    /**
     * @param format The format of the log to be written
     * @param args   The arguments to be formatted
     */
    @Override
    public void finer(final String format, final Object... args) {
        log(HDSLogLevel.FINER, String.format(format, args));
    }

    /**
     * @param format The format of the log to be written
     * @param args   The arguments to be formatted
     */
    @Override
    public void finest(final String format, final Object... args) {
        log(HDSLogLevel.FINEST, String.format(format, args));
    }

    /**
     *
     * {@inheritDoc}
     */
    @Override
    public void exception(final Throwable e) {
        exception(e, Level.SEVERE);
    }


    /**
     *
     * {@inheritDoc}
     */
    @Override
    public void exception(final Throwable e, final Level level) {
        StringWriter writer = new StringWriter();
        PrintWriter stream = new PrintWriter(writer);
        // Prints the full stack trace, causes included, into one message, which the formatter
        // splits into numbered lines.
        e.printStackTrace(stream);
        log(level, writer.toString());
    }

    private Filter getAntiFilter(final Filter previous, final Filter filter) {
        return new Filter() {
            @Override
            public boolean isLoggable(LogRecord record) {
                // Captures the filter, so the negation follows any change in that filter's
                // results; the handler's previous filter still applies.
                return (previous == null || previous.isLoggable(record)) && !filter.isLoggable(record);
            }
        };
    }

    private void redirectLogging(final Path redirectFilePath,
            final Filter filter) throws SecurityException, IOException {
        Handler h = getFileHandler(redirectFilePath);
        Formatter f = getConfiguredHDSFormatter();
        h.setFormatter(f);
        setupLogRedirect(h, filter);        
    }

    private void setupLogRedirect(final Handler newHandler,
            final Filter filter) throws SecurityException, IOException {
        // Adds the negation of the new filter to each existing handler's filter, so each
        // redirect is excluded from the handlers set up before it.
        for(Handler handler : getHandlers()){
            handler.setFilter(getAntiFilter(handler.getFilter(), filter));
        }
        newHandler.setFilter(filter);
        // Added after that loop, so the new handler keeps the positive filter instead of being
        // negated.
        addHandler(newHandler);
    }

    /**
     * @return a formatter that skips logging framework frames when reporting the caller
     */

    public static HDSFormatter getConfiguredHDSFormatter() {
        HDSFormatter formatter = new HDSFormatter(LINE_DELIMITER);
        formatter.ignorePackageInStackTrace(JAVA_LOGGING_PACKAGE);
        // Filters by class name; the formatter matches with contains, so inner classes of HDSLog
        // are skipped too.
        formatter.ignorePackageInStackTrace(HDSLog.class.getName());

        return formatter;
    }

    /**
     * @param timeZoneId    timezone to use for logging
     * @return a configured formatter using the given timezone
     */
    public static HDSFormatter getConfiguredHDSFormatter(String timeZoneId) {
        HDSFormatter formatter = getConfiguredHDSFormatter();
        // Sets the static zone, so every formatter, including ones already in use, switches to it.
        formatter.setTimezoneId(timeZoneId);

        return formatter;
    }
    
    /**
     * Initialize a logger with the provided name, a null ParentLogger,
     * and a custom level
     * 
     * @param loggerName
     *        the name of the logger to create
     * @param level
     *        the level to set the created {@link java.util.logging.Logger Logger}
     *        to
     * @return a properly configured logger
     */
    public static HDSLog getLogger(final String loggerName, final Level level) {
        LogManager logManager = LogManager.getLogManager();
        Logger logger = logManager.getLogger(loggerName);
        HDSLog aLogger;
        // Reuses an existing HDSLog, whose level stays unchanged. A non-HDSLog already registered
        // under the name is not replaced, because addLogger keeps the first one and returns false.
        if (logger instanceof HDSLog) {
            aLogger = (HDSLog) logger;
        } else {
            aLogger = new HDSLog(loggerName, level);
            logManager.addLogger(aLogger);
        }
        return aLogger;
    }

    /**
     * Initialize a logger with the provided name and a null ParentLogger
     *
     * @param loggerName    name of logger to initialize
     * @return a properly configured logger
     */
    public static HDSLog getLogger(final String loggerName) {
        return getLogger(loggerName, HDSLogLevel.ALL);
    }

    /**
     * Configure an HDSLog to log to filePath.
     * 
     * @param loggerName the name of the logger to create
     * @param logFilePath the path to create the log file at
     * @return a properly configured logger
     * @throws SecurityException
     *         if security policy prohibits writing log entries
     * @throws IOException
     *         if unable to open logFilePath for writing
     *         
     * @see FileHandler#FileHandler(String)
     */
    public static HDSLog setupHDSLogger(final String loggerName, final Path logFilePath) 
    		throws SecurityException, IOException {
        HDSFileHandler handler = HDSFileHandler.getFileHandler(logFilePath);
        HDSFormatter formatter = getConfiguredHDSFormatter();
        return setupHDSLogger(loggerName, handler, formatter);
    }

    /**
     * Configure an HDSLog to log to filePath.
     * 
     * @param loggerName the name of the logger to create
     * @param logFilePath the path to create the log file at
     * @param timeZoneId  the timezone used when logging timestamps
     *                    (ex: America/Los_Angeles, Europe/London, UTC)
     * @return a properly configured logger
     * @throws SecurityException
     *         if security policy prohibits writing log entries
     * @throws IOException
     *         if unable to open logFilePath for writing
     *         
     * @see FileHandler#FileHandler(String)
     */
    public static HDSLog setupHDSLogger(final String loggerName, 
    									 final Path logFilePath,
    									 final String timeZoneId) 
    			throws SecurityException, IOException {
        HDSFileHandler handler = HDSFileHandler.getFileHandler(logFilePath);
        HDSFormatter formatter = getConfiguredHDSFormatter(timeZoneId);
        return setupHDSLogger(loggerName, handler, formatter);
    }
    
    /**
     * Configure an HDSLog with the provided Handler and Formatter.
     * 
     * @param loggerName the name of the logger to create
     * @param handler the {@link java.util.logging.Handler Handler} to 
     *         set up the logger with
     * @param fmtr the {@link java.util.logging.Formatter Formatter} to 
     *         set up the logger with
     * @return a properly configured HDSLog
     */

    public static HDSLog setupHDSLogger(final String loggerName, 
            final Handler handler, final Formatter fmtr) {
        return setupHDSLogger(loggerName, handler, fmtr, HDSLogLevel.ALL);
    }

    /**
     * Configure an HDSLog with the provided Handler and Formatter.
     * @param loggerName the name of the logger to create
     * @param handler the {@link java.util.logging.Handler Handler} to set up 
     *         the logger with
     * @param fmtr the {@link java.util.logging.Formatter Formatter} to set up 
     *         the logger with
     * @param level the {@link java.util.logging.Level Level} to set up the 
     *         logger with
     * @return a properly configured HDSLog
     */
    public static HDSLog setupHDSLogger(final String loggerName, 
            final Handler handler,
            final Formatter fmtr,
            final Level level) {
        HDSLog logger = getLogger(loggerName, level);
        handler.setFormatter(fmtr);
        // Handlers accumulate, so repeating setup for the same name duplicates output.
        logger.addHandler(handler);
        
        // The most recently set up logger becomes the global one.
        setActiveLogger(logger);
        return logger;
    }
    
    /**
     * Redirects logging to stderr. The console handler level is set to Level.ALL.
     * 
     * This means that all log messages of the logger will now 
     * appear on stderr. Change Level.ALL
     * to the desired level to adjust.
     * 
     * @return HDSLog Logger that writes to stderr 
     */
    public static HDSLog logToStderr() {
        Handler consoleHandler = new ConsoleHandler();
        consoleHandler.setLevel(Level.ALL);
        // The logger is named "stdout", but ConsoleHandler writes to System.err.
        return HDSLog.setupHDSLogger("stdout",
                consoleHandler,
                HDSLog.getConfiguredHDSFormatter());
    }

    /**
     * Returns a log file name: a timestamp, a dash, the given name and ".log".
     * 
     * @param simpleName a name that is meaningful to the test along the lines 
     *         of perf, logging, etc
     * @return Simple name prefixed with a timestamp as a string
     */
    public static String getLogFileName(final String simpleName) {
        StringBuilder builder = new StringBuilder();
        // Time is in epoch milliseconds, for example "1700000000000-perf.log"; names made in the
        // same millisecond clash.
        builder.append(new Date().getTime()).append("-")
            .append(simpleName).append(".log");
        return builder.toString();
    }
    
    @Override
    public OutputStream getOutputStream(Level level) {
        return getOutputStream(level, null);
    }
    
    /**
     * Get an output stream that logs each line as it is written. Useful for capturing output
     * from other libraries. This method is thread safe.
     * 
     * @param level
     * 			The level at which to log each line written to this stream.
     * @param substream
     * 			An additional OutputStream that should also be written to when data is logged. 
     * 			If not null, this will not be closed when the log stream is closed. If null, 
     * 			this method is equivalent to {@link HDSLog#getOutputStream(Level)}.
     * @return An OutputStream that logs lines of the input.
     */
    
    public OutputStream getOutputStream(Level level, OutputStream substream) {
    	return new HDSLogStream(this, level, substream);
    }
    
    public static void setActiveLogger(LoggingInterface logger) {
		BaseLogger.setActiveLogger(logger);
	}

	public static LoggingInterface getActiveLogger() {
		return BaseLogger.getActiveLogger();
	}
}
