/*
 * Exercises HDSLog setup by logging to files in a JUnit temporary folder and matching the lines
 * read back against the tab-separated layout: timestamp, level, source file and line, thread name
 * in brackets, then the message. Each test gives its logger a name with System.nanoTime appended,
 * so names differ between tests. Each test keeps its logger in a field so that the @After method
 * can close and detach its handlers. That method also clears the active logger, so every test
 * starts from the default static state.
 */
package com.quanoren.auto.commons.util.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogToFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The logger built by the current test; it stays null in tests that never set one, and
     * closeLogger skips it then.
     */
    private HDSLog logger;

    @After
    public void closeLogger() {
        if (logger != null) {
            for (Handler handler : logger.getHandlers()) {
                handler.close();
                logger.removeHandler(handler);
            }
        }
        // The active logger is static, so it is reset even when no logger was built.
        HDSLog.setActiveLogger(null);
    }

    private static List<String> lines(Path path) throws Exception {
        return Files.readAllLines(path, StandardCharsets.UTF_8);
    }

    @Test
    public void beforeSetUpTheActiveLoggerIsTheDiscardingBaseLogger() throws Exception {
        // Clearing first makes the result independent of earlier tests. The second call must
        // return the same BaseLogger instance, so the fallback is created once and kept.
        HDSLog.setActiveLogger(null);
        LoggingInterface active = HDSLog.getActiveLogger();

        assertTrue(active instanceof BaseLogger);
        assertSame(active, HDSLog.getActiveLogger());
    }

    @Test
    public void setUpLoggerWritesEachLevelInTheHDSLayout() throws Exception {
        // The file name is the given name with a run of digits before it and ".log" after it, as
        // the regular expression on the next line requires.
        Path log = folder.getRoot().toPath().resolve(HDSLog.getLogFileName("levels"));
        assertTrue(log.getFileName().toString().matches("\\d+-levels\\.log"));

        // "UTC" is the timezone of the timestamps; setup also makes this logger the active one,
        // which the assertSame below checks.
        logger = HDSLog.setupHDSLogger("levels-" + System.nanoTime(), log, "UTC");
        // FINE lets the fine call through, while the finer call below is filtered, which the loop
        // after the reads confirms.
        logger.setLevel(Level.FINE);
        assertSame(logger, HDSLog.getActiveLogger());

        // Messages are format strings: "%d" takes the argument, and "%%" prints one percent sign,
        // so "info %s%%" with "i" logs "info i%".
        HDSLog.getActiveLogger().test("test %d", 1);
        HDSLog.getActiveLogger().severe("severe %s", "x");
        HDSLog.getActiveLogger().warning("warning");
        HDSLog.getActiveLogger().info("info %s%%", "i");
        HDSLog.getActiveLogger().fine("fine");
        HDSLog.getActiveLogger().finer("finer is filtered");
        // exception writes several lines at the given level, each tagged with a three-digit
        // counter: 000 is the caller followed by a colon, 001 is the exception's toString, and 002
        // onward are stack frames.
        HDSLog.getActiveLogger().exception(new IllegalStateException("boom"), Level.WARNING);

        List<String> lines = lines(log);
        String caller = "\tLogToFileTest.java line \\d+ \\[main\\] ";
        String time = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d,\\d{3}\t";
        assertTrue(lines.get(0), lines.get(0).matches(time + "TEST" + caller + "test 1"));
        assertTrue(lines.get(1), lines.get(1).matches(time + "SEVERE" + caller + "severe x"));
        assertTrue(lines.get(2), lines.get(2).matches(time + "WARNING" + caller + "warning"));
        assertTrue(lines.get(3), lines.get(3).matches(time + "INFO" + caller + "info i%"));
        assertTrue(lines.get(4), lines.get(4).matches(time + "FINE" + caller + "fine"));
        assertTrue(lines.get(5), lines.get(5).matches(time + "WARNING\t000 LogToFileTest.java line \\d+ \\[main\\]:"));
        assertTrue(lines.get(6), lines.get(6).matches(time + "WARNING\t001 java.lang.IllegalStateException: boom"));
        assertTrue(lines.get(7), lines.get(7).matches(time + "WARNING\t002 \tat .*LogToFileTest.*"));
        for (String line : lines) {
            assertFalse(line, line.contains("finer is filtered"));
        }
        // TEST sits 100 above SEVERE, so any level threshold that lets SEVERE through also passes
        // TEST records.
        assertEquals(HDSLogLevel.SEVERE.intValue() + 100, HDSLogLevel.TEST.intValue());
    }

    @Test
    public void outputStreamLogsLineByLineAndCopiesToItsSubstream() throws Exception {
        Path log = folder.getRoot().toPath().resolve("stream.log");
        // This overload takes the handler, formatter and level directly. The INFO level drops the
        // fine call below, which leaves the file empty for the first size check.
        logger = HDSLog.setupHDSLogger("stream-" + System.nanoTime(), HDSFileHandler.getFileHandler(log),
                HDSLog.getConfiguredHDSFormatter(), Level.INFO);
        logger.fine("below the level");
        ByteArrayOutputStream copy = new ByteArrayOutputStream();

        // The stream logs each completed line at INFO and copies every byte written to the given
        // substream.
        OutputStream stream = logger.getOutputStream(Level.INFO, copy);
        assertEquals(0, lines(log).size());
        // Only text ending in a newline is logged: "first line" is written now, while "second "
        // waits in the buffer until the next write completes it as "second line".
        stream.write("first line\nsecond ".getBytes(StandardCharsets.UTF_8));
        assertEquals(1, lines(log).size());
        stream.write("line\nrest".getBytes(StandardCharsets.UTF_8));
        // Closing logs the unfinished "rest" as the third line. The copy receives the bytes
        // unchanged, newlines included.
        stream.close();

        List<String> lines = lines(log);
        assertEquals(3, lines.size());
        assertTrue(lines.get(0), lines.get(0).endsWith("] first line"));
        assertTrue(lines.get(1), lines.get(1).endsWith("] second line"));
        assertTrue(lines.get(2), lines.get(2).endsWith("] rest"));
        assertEquals("first line\nsecond line\nrest", copy.toString("UTF-8"));
    }

    @Test
    public void redirectedThreadLogsGoOnlyToTheirOwnFile() throws Exception {
        Path main = folder.getRoot().toPath().resolve("main.log");
        Path workers = folder.getRoot().toPath().resolve("workers.log");
        Path others = folder.getRoot().toPath().resolve("others.log");
        logger = HDSLog.setupHDSLogger("redirect-" + System.nanoTime(), main);
        // The thread names "worker-1" and "other-1" below are chosen to match these two keys, so
        // each thread's record must land only in its own file.
        logger.redirectLoggingForThread("worker", workers);
        logger.redirectLoggingForThread("other", others);

        // Each thread is joined before the next starts, so its record is written before the files
        // are read. main.log then holds only the line logged from the main thread.
        for (String name : new String[] {"worker-1", "other-1"}) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    HDSLog.getActiveLogger().info("from the thread");
                }
            }, name);
            thread.start();
            thread.join();
        }
        logger.info("from main");

        assertEquals(1, lines(main).size());
        assertTrue(lines(main).get(0).endsWith("[main] from main"));
        assertEquals(1, lines(workers).size());
        assertTrue(lines(workers).get(0).endsWith("[worker-1] from the thread"));
        assertEquals(1, lines(others).size());
        assertTrue(lines(others).get(0).endsWith("[other-1] from the thread"));
    }

    @Test
    public void pathRedirectMatchesTheSourceClassName() throws Exception {
        Path main = folder.getRoot().toPath().resolve("main.log");
        Path mine = folder.getRoot().toPath().resolve("mine.log");
        logger = HDSLog.setupHDSLogger("path-" + System.nanoTime(), main);
        // The redirect is keyed on "LogToFileTest". The info call made from this class goes to
        // mine.log, while logp with source class "other.Source" stays in main.log.
        logger.redirectLoggingForPath(new File("LogToFileTest").toPath(), mine);

        logger.info("mine");
        logger.logp(Level.INFO, "other.Source", "run", "elsewhere");

        assertEquals(1, lines(mine).size());
        assertTrue(lines(mine).get(0).endsWith(" mine"));
        assertEquals(1, lines(main).size());
        assertTrue(lines(main).get(0).endsWith(" elsewhere"));
    }

    @Test
    public void uncaughtExceptionsAreLoggedAndForwarded() throws Exception {
        Path log = folder.getRoot().toPath().resolve("uncaught.log");
        logger = HDSLog.setupHDSLogger("uncaught-" + System.nanoTime(), log);
        // A one-element array carries the throwable out of the anonymous handler, which can only
        // capture final locals. join makes the write visible to this thread.
        final Throwable[] forwarded = new Throwable[1];
        // The handler logs the uncaught exception at SEVERE and then passes it to the handler set
        // for forwarding.
        LogUncaughtExceptionHandler handler = new LogUncaughtExceptionHandler(Level.SEVERE);
        handler.setForwardToHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                forwarded[0] = e;
            }
        });

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalArgumentException("uncaught");
            }
        });
        thread.setUncaughtExceptionHandler(handler);
        thread.start();
        thread.join();

        assertTrue(forwarded[0] instanceof IllegalArgumentException);
        assertTrue(lines(log).get(1).endsWith("SEVERE\t001 java.lang.IllegalArgumentException: uncaught"));
    }

    @Test
    public void logToStderrWritesTheLayoutToStandardError() throws Exception {
        // System.err is swapped for a buffer before logToStderr is called and restored in finally,
        // so a failure can't leave later output captured. The handlers are flushed inside the try
        // so their output reaches the buffer first.
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true, "UTF-8"));
        try {
            logger = HDSLog.logToStderr();
            logger.info("to stderr");
            for (Handler handler : logger.getHandlers()) {
                handler.flush();
            }
        } finally {
            System.setErr(err);
        }
        // "(?s)" lets ".*" cross newlines, skipping any earlier captured output; the record must
        // end the buffer with "\n".
        assertTrue(captured.toString("UTF-8"), captured.toString("UTF-8").matches("(?s).*\tINFO\tLogToFileTest.java line \\d+ \\[main\\] to stderr\n"));
    }
}
