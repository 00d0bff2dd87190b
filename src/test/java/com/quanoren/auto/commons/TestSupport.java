package com.quanoren.auto.commons;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * What the tests share: the settings through which stubs/run-tests.sh tells them where its hosts
 * are, and the capture of what a program prints.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Something that prints. */
    public interface Printing {
        void run() throws Exception;
    }

    /**
     * The value of an environment variable that stubs/run-tests.sh sets.
     */
    public static String setting(String name) {
        // Fails fast with a hint instead of letting a null host reach the test.
        String value = System.getenv(name);
        if (value == null) {
            throw new IllegalStateException(name + " is not set: run the tests with stubs/run-tests.sh");
        }
        return value;
    }

    /**
     * What the call prints to standard output.
     */
    public static String printed(Printing call) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Autoflush and UTF-8 on both sides, so nothing stays buffered and non-ASCII output
        // decodes unchanged.
        System.setOut(new PrintStream(captured, true, "UTF-8"));
        try {
            call.run();
        } finally {
            // Restored even if the call throws; anything another thread prints during the call is
            // captured too.
            System.setOut(out);
        }
        return captured.toString("UTF-8");
    }
}
